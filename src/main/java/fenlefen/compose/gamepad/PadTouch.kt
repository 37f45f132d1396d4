/*
 * Geometry and dispatch for the on-screen pad: where a control sits in pixels, which control a
 * touch hits, what a touch on a button, the d-pad or a stick sends, the touch camera (swipes that
 * drive the right stick) and sliding a finger from one control to another.
 */
package fenlefen.compose.gamepad

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.hypot

internal fun controlCenterPx(c: OnScreenControl, size: IntSize): Offset =
    Offset(c.xFraction * size.width, c.yFraction * size.height)

internal fun controlRadiusPx(c: OnScreenControl, density: Density): Float =
    with(density) { c.baseSizeDp.dp.toPx() } * c.scale / 2f

/** The visible control under [pos] whose centre is nearest, or null. */
internal fun hitTest(controls: List<OnScreenControl>, pos: Offset, size: IntSize, density: Density): OnScreenControl? =
    controls.filter { it.visible }
        .map { it to distance(it, pos, size) }
        .filter { (c, d) -> d <= controlRadiusPx(c, density) }
        .minByOrNull { it.second }?.first

private fun distance(c: OnScreenControl, pos: Offset, size: IntSize): Float {
    val center = controlCenterPx(c, size)
    return hypot(pos.x - center.x, pos.y - center.y)
}

@Suppress("UNCHECKED_CAST")
private fun Map<ControlId, Set<Int>>.writable(): MutableMap<ControlId, Set<Int>>? = this as? MutableMap<ControlId, Set<Int>>

/** The d-pad directions at [pos]: none inside the dead zone, up to two (diagonals) outside it. */
private fun dpadDirections(c: OnScreenControl, pos: Offset, size: IntSize, density: Density): Set<Int> {
    val center = controlCenterPx(c, size)
    val r = controlRadiusPx(c, density)
    val dx = (pos.x - center.x) / r
    val dy = (pos.y - center.y) / r
    if (hypot(dx, dy) < (c.deadZoneOrNull ?: 0f)) return emptySet()
    // A direction counts when its axis carries at least 40 % of the larger one, so diagonals need
    // a clear slant.
    val m = maxOf(abs(dx), abs(dy))
    return buildSet {
        if (abs(dx) >= m * 0.4f) add(if (dx < 0) GamepadEmitter.DPAD_LEFT else GamepadEmitter.DPAD_RIGHT)
        if (abs(dy) >= m * 0.4f) add(if (dy < 0) GamepadEmitter.DPAD_UP else GamepadEmitter.DPAD_DOWN)
    }
}

/** A stick's deflection from [origin] (or its centre), clamped to the unit circle, zero inside its dead zone. */
private fun stickValue(c: OnScreenControl, pos: Offset, size: IntSize, density: Density, origin: Offset?): Offset {
    val center = origin ?: controlCenterPx(c, size)
    val r = controlRadiusPx(c, density)
    var x = (pos.x - center.x) / r
    var y = (pos.y - center.y) / r
    val mag = hypot(x, y)
    if (mag < (c.deadZoneOrNull ?: 0f)) return Offset.Zero
    if (mag > 1f) { x /= mag; y /= mag }
    return Offset(x, y)
}

internal fun dispatchDown(
    emitter: GamepadEmitter,
    control: OnScreenControl,
    pos: Offset,
    size: IntSize,
    density: Density,
    dpadState: Map<ControlId, Set<Int>>,
    origin: Offset?,
) {
    when (control) {
        is OnScreenControl.Button -> GamepadEmitter.keyOf(control.id)?.let { emitter.press(it) }
        else -> dispatchMove(emitter, control, pos, size, density, dpadState, origin)
    }
}

internal fun dispatchMove(
    emitter: GamepadEmitter,
    control: OnScreenControl,
    pos: Offset,
    size: IntSize,
    density: Density,
    dpadState: Map<ControlId, Set<Int>>,
    origin: Offset?,
) {
    when (control) {
        is OnScreenControl.Button -> Unit
        is OnScreenControl.Dpad -> {
            val now = dpadDirections(control, pos, size, density)
            val before = dpadState[control.id].orEmpty()
            (before - now).forEach { emitter.release(it) }
            (now - before).forEach { emitter.press(it) }
            dpadState.writable()?.set(control.id, now)
        }
        is OnScreenControl.AnalogStick -> {
            val v = stickValue(control, pos, size, density, origin)
            emitter.stick(control.isLeft, v.x, v.y)
        }
    }
}

internal fun dispatchUp(emitter: GamepadEmitter, control: OnScreenControl, dpadState: Map<ControlId, Set<Int>>) {
    when (control) {
        is OnScreenControl.Button -> GamepadEmitter.keyOf(control.id)?.let { emitter.release(it) }
        is OnScreenControl.Dpad -> {
            dpadState[control.id].orEmpty().forEach { emitter.release(it) }
            dpadState.writable()?.remove(control.id)
        }
        is OnScreenControl.AnalogStick -> emitter.releaseStick(control.isLeft)
    }
}

/**
 * Swipes on free screen space turned into right-stick deflection: the finger's speed, times
 * [speed], is the deflection. When the finger rests for [idleMs] the stick settles back to centre.
 */
class TouchCamera(private val speed: Float) {
    private var pointer: Long? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastT = 0L

    val active: Boolean get() = pointer != null
    val idleMs: Long = 50L

    /** Takes [id] unless another finger drives the camera already. */
    fun down(id: Long, x: Float, y: Float, t: Long): Boolean {
        if (pointer != null) return false
        pointer = id; lastX = x; lastY = y; lastT = t
        return true
    }

    /** The new deflection for a move of the camera's finger, else null. */
    fun move(id: Long, x: Float, y: Float, t: Long): Offset? {
        if (id != pointer) return null
        val dt = (t - lastT).coerceAtLeast(1L).toFloat()
        val out = Offset(((x - lastX) / dt * speed * GAIN).coerceIn(-1f, 1f), ((y - lastY) / dt * speed * GAIN).coerceIn(-1f, 1f))
        lastX = x; lastY = y; lastT = t
        return out
    }

    /** Centre once the finger rested for [idleMs]; null while it still moves. */
    fun idle(nowMs: Long): Offset? = if (active && nowMs - lastT >= idleMs) Offset.Zero else null

    /** Non-null when [id] was the camera's finger, which is then let go. */
    fun up(id: Long): Any? {
        if (id != pointer) return null
        pointer = null
        return Unit
    }

    fun reset() {
        pointer = null
    }

    companion object {
        // Pixels per millisecond that give full deflection at speed 1: 2 px/ms → 1.
        private const val GAIN = 0.5f

        fun inArea(x: Float, width: Int, areaStart: Float): Boolean = x >= width * areaStart
    }
}

/** Which controls a finger may slide between: buttons (and the d-pad) and, separately, sticks. */
class TouchSlide(private val buttons: Boolean, private val sticks: Boolean) {
    val any: Boolean get() = buttons || sticks

    /** Leaving [c] lets go of it: buttons do when button sliding is on. */
    fun releasesOnExit(c: OnScreenControl): Boolean = buttons && c !is OnScreenControl.AnalogStick

    /** A finger leaving [c] may take another control (it keeps [c] if there is none). */
    fun handsOver(c: OnScreenControl): Boolean = sticks && c !is OnScreenControl.AnalogStick

    internal fun accepts(c: OnScreenControl): Boolean = if (c is OnScreenControl.AnalogStick) sticks else buttons

    companion object {
        fun hasLeft(c: OnScreenControl, pos: Offset, size: IntSize, density: Density): Boolean =
            distance(c, pos, size) > controlRadiusPx(c, density)

        /** The control a sliding finger lands on: not [from], not one other fingers hold, of a kind [slide] allows. */
        fun target(
            controls: List<OnScreenControl>,
            pos: Offset,
            size: IntSize,
            density: Density,
            slide: TouchSlide,
            from: ControlId?,
            standby: Collection<ControlId>,
        ): OnScreenControl? =
            hitTest(controls.filter { it.id != from && it.id !in standby && slide.accepts(it) }, pos, size, density)
    }
}

/** When the game and the pad share the screen side by side instead of overlapping. */
enum class SplitScreenMode { OFF, TABLETOP, ALWAYS }
