/*
 * Turns gamepad motion events into stick, trigger and hat values, and turns trigger levels into
 * key-state outputs. readPadAxes collects each inspected axis's range from the event's device and
 * passes them to resolvePadAxes. resolvePadAxes uses those ranges to decide whether Z/RZ feed the
 * right stick or the triggers. outputs maps the two trigger levels onto up to two keys, and a Sent
 * instance filters those outputs down to real changes and can release everything it holds.
 * TriggerKeys separately remembers, per device and side, whether a trigger axis is past the
 * deadzone, so a digital L2/R2 key can be checked against it.
 */
package fenlefen.compose.gamepad

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.AXIS_BRAKE
import android.view.MotionEvent.AXIS_GAS
import android.view.MotionEvent.AXIS_HAT_X
import android.view.MotionEvent.AXIS_HAT_Y
import android.view.MotionEvent.AXIS_LTRIGGER
import android.view.MotionEvent.AXIS_RTRIGGER
import android.view.MotionEvent.AXIS_RX
import android.view.MotionEvent.AXIS_RY
import android.view.MotionEvent.AXIS_RZ
import android.view.MotionEvent.AXIS_X
import android.view.MotionEvent.AXIS_Y
import android.view.MotionEvent.AXIS_Z
import kotlin.math.roundToInt

/**
 * Analog-trigger handling for physical gamepads:
 *
 *  - **reading**: sticks and triggers are taken from a motion event according to the device's
 *    axis ranges, so Z/RZ are read either as the right stick or as triggers ([resolvePadAxes]);
 *  - **injection**: normalized trigger levels become key-state outputs, with an analog byte for
 *    the trigger keys and a thresholded press for every other key ([outputs]);
 *  - **tracking**: what was last sent ([Sent]) and which trigger axes are currently active
 *    ([TriggerKeys]).
 */
object AnalogTriggers {

    /** Normalized trigger level at which an analog-only trigger counts as a button press. */
    const val BUTTON_THRESHOLD = 0.5f

    /** Values below this are treated as rest, not travel. */
    const val DEADZONE = 0.02f

    // Keys that carry an analog trigger value.
    const val KC_TRIGGER_L = 14
    const val KC_TRIGGER_R = 15

    /** Output value for keys without an analog level. */
    private const val KEY_VALUE_UNUSED = -1

    /** The motion range of one axis, used to judge whether it behaves as a stick or a trigger. */
    data class AxisRange(val min: Float, val max: Float) {
        /** A centred stick: both poles reachable. Unusable as a trigger. */
        fun isSignedStick(): Boolean = min < -BUTTON_THRESHOLD && max > BUTTON_THRESHOLD

        // A trigger rests at (or just below) zero and travels far enough to cross
        // [BUTTON_THRESHOLD].
        fun isUnsignedTrigger(): Boolean = min >= -0.05f && max > BUTTON_THRESHOLD
    }

    /**
     * Read sticks, triggers and hat from [axis] under the device geometry given by [ranges].
     *
     *  - The right stick comes from Z/RZ when those are centred sticks, otherwise from RX/RY when
     *    those are; with no range information at all, Z/RZ are read.
     *  - Triggers are the max of the dedicated trigger axis and the pedal axis (BRAKE left,
     *    GAS right); Z/RZ add to them only when they look like triggers and the device declares
     *    none of the dedicated trigger or pedal axes.
     */
    fun resolvePadAxes(ranges: Map<Int, AxisRange>, axis: (Int) -> Float): PadAxes {
        // Once any dedicated trigger or pedal axis is declared, Z/RZ are never read as triggers,
        // even when their ranges look like one.
        val hasTriggerAxes = AXIS_LTRIGGER in ranges || AXIS_BRAKE in ranges ||
            AXIS_RTRIGGER in ranges || AXIS_GAS in ranges
        val zRange = ranges[AXIS_Z]
        val rzRange = ranges[AXIS_RZ]
        // A missing range counts as not a stick, because the null-safe comparison yields false.
        val rxStick = ranges[AXIS_RX]?.isSignedStick() == true
        val ryStick = ranges[AXIS_RY]?.isSignedStick() == true
        val zTrigger = !hasTriggerAxes && zRange?.isUnsignedTrigger() == true
        val rzTrigger = !hasTriggerAxes && rzRange?.isUnsignedTrigger() == true

        // Priority is Z, then RX, then the empty-map fallback. For example, Z at -1..1 reads Z
        // even when RX is also a stick, while Z at 0..1 with RX at -1..1 reads RX. A non-empty map
        // where neither qualifies gives 0.
        val stickRx = when {
            zRange?.isSignedStick() == true -> axis(AXIS_Z)
            rxStick -> axis(AXIS_RX)
            ranges.isEmpty() -> axis(AXIS_Z)
            else -> 0f
        }
        val stickRy = when {
            rzRange?.isSignedStick() == true -> axis(AXIS_RZ)
            ryStick -> axis(AXIS_RY)
            ranges.isEmpty() -> axis(AXIS_RZ)
            else -> 0f
        }
        // Whichever source is pressed furthest wins. For example, LTRIGGER 0.3 and BRAKE 0.7 give
        // 0.7. Z contributes only under zTrigger; otherwise it adds 0f.
        val triggerL = maxOf(
            axis(AXIS_LTRIGGER), axis(AXIS_BRAKE),
            if (zTrigger) axis(AXIS_Z) else 0f,
        )
        val triggerR = maxOf(
            axis(AXIS_RTRIGGER), axis(AXIS_GAS),
            if (rzTrigger) axis(AXIS_RZ) else 0f,
        )

        // Arguments are positional: left stick X/Y, the resolved right stick, the two triggers,
        // then hat X/Y.
        return PadAxes(
            axis(AXIS_X),
            axis(AXIS_Y),
            stickRx,
            stickRy,
            triggerL,
            triggerR,
            axis(AXIS_HAT_X),
            axis(AXIS_HAT_Y),
        )
    }

    /** The axes whose ranges [readPadAxes] probes for [resolvePadAxes]. */
    private val INSPECTED_AXES = intArrayOf(
        AXIS_Z, AXIS_RZ, AXIS_RX, AXIS_RY,
        AXIS_LTRIGGER, AXIS_RTRIGGER, AXIS_BRAKE, AXIS_GAS,
    )

    /** Probe a motion event's source-specific ranges, falling back to any range for the axis. */
    fun readPadAxes(event: MotionEvent): PadAxes {
        // The device can be null. The map is then empty, and resolvePadAxes falls back to reading
        // Z/RZ as the right stick.
        val device = event.device
        val ranges = device?.let { source ->
            INSPECTED_AXES.asList().mapNotNull { axisId ->
                val range = source.getMotionRange(axisId, event.source)
                    ?: source.getMotionRange(axisId)
                range?.let { axisId to AxisRange(it.min, it.max) }
            }.toMap()
        } ?: emptyMap()
        return resolvePadAxes(ranges, event::getAxisValue)
    }

    /** A scalar trigger level as an unsigned byte; rest, infinite and NaN give 0. */
    fun byteOf(value: Float): Int =
        if (value.isInfinite() || value.isNaN() || value < DEADZONE) 0
        else (value * 255f).roundToInt().coerceIn(0, 255)

    /** One resolved key-state output. */
    data class Output(val key: Int, val pressed: Boolean, val value: Int)

    /** Last values sent, so repeated frames emit nothing. */
    class Sent {
        // Keyed by output key, this holds the most recent Output emitted for that key, whether
        // pressed or released.
        private val last = HashMap<Int, Output>()

        /** Record [key] as held without emitting anything, unless it is already recorded as pressed. */
        fun adoptHeldKey(key: Int) {
            // An existing pressed record is kept, so an analog level already sent is not
            // overwritten with full travel.
            if (last[key]?.pressed == true) return
            // Trigger keys are recorded at full 0xFF and others with the unused marker. A later
            // changes call then emits only if the new state differs from fully held.
            last[key] = Output(key, pressed = true, value = if (key == KC_TRIGGER_L || key == KC_TRIGGER_R) 0xFF else KEY_VALUE_UNUSED)
        }

        /** Outputs whose state differs from what was last sent, recorded as sent. */
        fun changes(outputs: List<Output>): List<Output> {
            val changed = ArrayList<Output>()
            for (output in outputs) {
                val previous = last[output.key]
                // Data-class equality compares key, pressed and value, so a change in the analog
                // byte alone counts as a change.
                if (previous == output) continue
                // A release for a key never recorded is dropped, so idle frames emit nothing
                // before the first press.
                if (previous == null && !output.pressed) continue
                last[output.key] = output
                changed += output
            }
            return changed
        }

        /**
         * Release outputs for every key currently recorded as pressed, then forget all recorded
         * state. Returns an empty list when nothing is pressed.
         */
        fun releaseAll(): List<Output> {
            val pressed = last.values.filter { it.pressed }
            // Trigger keys, whose value is 0 or more, are released with value 0, and other keys
            // keep the unused marker.
            val released = pressed.map { Output(it.key, false, if (it.value < 0) KEY_VALUE_UNUSED else 0) }
            // Once cleared, the next changes call treats every key as new, so only presses get
            // emitted.
            last.clear()
            return released
        }
    }

    /**
     * Tracks, per device, which trigger axes are past the deadzone. Each device has two sides,
     * keyed as `deviceId shl 1` for the left trigger and that value `or 1` for the right.
     */
    class TriggerKeys {
        /**
         * Each entry is a side key. Device 3 gives 6 for the left side and 7 for the right.
         * Widening to Long keeps every Int id distinct after the shift.
         */
        private val activeSides = HashSet<Long>()

        /** Update both sides; returns bit 1 if the left and bit 2 if the right newly became active. */
        fun onAxis(deviceId: Int, lt: Float, rt: Float): Int {
            val base = deviceId.toLong() shl 1
            var newlyActive = 0
            // Infinite and NaN levels count as at rest. Set.add returns true only when the side
            // was absent, so a side that stays active does not set its bit again.
            if (!lt.isInfinite() && !lt.isNaN() && lt > DEADZONE) {
                if (activeSides.add(base)) newlyActive = 1
            } else {
                activeSides.remove(base)
            }
            if (!rt.isInfinite() && !rt.isNaN() && rt > DEADZONE) {
                if (activeSides.add(base or 1L)) newlyActive = newlyActive or 2
            } else {
                activeSides.remove(base or 1L)
            }
            // For example, both sides newly crossing DEADZONE returns 3, and a side still held
            // returns 0 for its bit.
            return newlyActive
        }

        /** Whether the trigger axis behind the L2/R2 [keyCode] is currently active on [deviceId]. */
        fun isAxisActiveForKey(deviceId: Int, keyCode: Int): Boolean {
            // Any key other than L2/R2 has no trigger axis behind it and answers false.
            val side = when (keyCode) {
                KeyEvent.KEYCODE_BUTTON_L2 -> 0L
                KeyEvent.KEYCODE_BUTTON_R2 -> 1L
                else -> return false
            }
            return ((deviceId.toLong() shl 1) or side) in activeSides
        }

        /**
         * Both sides are dropped, so the next onAxis for this id reports any held trigger as newly
         * active.
         */
        fun deviceRemoved(deviceId: Int) {
            val base = deviceId.toLong() shl 1
            activeSides.remove(base)
            activeSides.remove(base or 1L)
        }

        fun clear() {
            activeSides.clear()
        }
    }

    /**
     * Resolve the outputs for both trigger levels. [ltKey] and [rtKey] name the keys the two
     * triggers drive; null leaves that trigger out. When both triggers feed one key its level is
     * the max. The trigger keys carry an analog byte; any other key is pressed above
     * [BUTTON_THRESHOLD].
     */
    fun outputs(lt: Float, rt: Float, ltKey: Int?, rtKey: Int?): List<Output> {
        // This map is insertion-ordered, so the left key's output comes first. When both triggers
        // name the same key, one entry holds the larger level.
        val floors = LinkedHashMap<Int, Float>()
        fun levelFor(key: Int?, level: Float) {
            if (key == null) return
            // A non-finite level becomes 0, and a negative one is raised to 0 by the max against
            // the starting floor.
            val clean = if (level.isInfinite() || level.isNaN()) 0f else level
            floors[key] = maxOf(floors[key] ?: 0f, clean)
        }
        levelFor(ltKey, lt)
        levelFor(rtKey, rt)

        // For example, lt 0.6 and rt 0.2, both on KC_TRIGGER_L, give a single Output(14, true,
        // 153).
        return floors.map { (key, level) ->
            when (key) {
                KC_TRIGGER_L, KC_TRIGGER_R -> {
                    val byte = byteOf(level)
                    Output(key, byte > 0, byte)
                }
                else -> Output(key, level > 0.5f, KEY_VALUE_UNUSED)
            }
        }
    }
}
