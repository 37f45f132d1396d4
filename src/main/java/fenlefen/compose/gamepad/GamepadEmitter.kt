/*
 * Turns on-screen pad touches into key presses and stick values. Everything leaves through one
 * callback, onKey(key, down, padSlot): a button is its game key index (0..15, as data.GameButtons)
 * with padSlot -1; a stick axis is AXIS_BASE + axis (0 LX, 1 LY, 2 RX, 3 RY, the order of
 * EmulatorSession.sendAxis) with the value scaled to -32767..32767 carried in padSlot and down
 * meaning "off centre". The receiver (the game host, or a phone sending to one) routes them on.
 */
package fenlefen.compose.gamepad

import kotlin.math.roundToInt

class GamepadEmitter(private val onKey: (key: Int, down: Boolean, padSlot: Int) -> Unit) {
    private val held = LinkedHashSet<Int>()
    private val axes = IntArray(4)

    /** Game keys held now. */
    val pressed: Set<Int> get() = held

    fun press(key: Int) {
        if (held.add(key)) onKey(key, true, -1)
    }

    fun release(key: Int) {
        if (held.remove(key)) onKey(key, false, -1)
    }

    /** A stick at (x, y), each -1..1 with y down positive as Android reports sticks. */
    fun stick(left: Boolean, x: Float, y: Float) {
        val base = if (left) 0 else 2
        axis(base, x)
        axis(base + 1, y)
    }

    fun releaseStick(left: Boolean) = stick(left, 0f, 0f)

    /** Lets go of every key and centres both sticks. */
    fun releaseAll() {
        held.toList().forEach { release(it) }
        stick(true, 0f, 0f)
        stick(false, 0f, 0f)
    }

    private fun axis(index: Int, value: Float) {
        val v = (value.coerceIn(-1f, 1f) * AXIS_MAX).roundToInt()
        if (axes[index] == v) return
        axes[index] = v
        onKey(AXIS_BASE + index, v != 0, v)
    }

    companion object {
        const val AXIS_BASE = 100
        const val AXIS_MAX = 32767
        const val DPAD_UP = 4
        const val DPAD_DOWN = 5
        const val DPAD_LEFT = 6
        const val DPAD_RIGHT = 7

        /** The game key a button control presses; null for the d-pad and the sticks. */
        fun keyOf(id: ControlId): Int? = when (id) {
            ControlId.A -> 0
            ControlId.B -> 1
            ControlId.X -> 2
            ControlId.Y -> 3
            ControlId.START -> 8
            ControlId.BACK -> 9
            ControlId.LB -> 10
            ControlId.RB -> 11
            ControlId.LS_CLICK -> 12
            ControlId.RS_CLICK -> 13
            ControlId.LT -> 14
            ControlId.RT -> 15
            ControlId.DPAD, ControlId.LEFT_STICK, ControlId.RIGHT_STICK -> null
        }
    }
}
