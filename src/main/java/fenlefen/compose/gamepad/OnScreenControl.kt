/*
 * One control of the on-screen gamepad with its place on the screen. Positions are fractions of
 * the pad area (the control's centre), sizes a scale over the control's base size in dp.
 */
package fenlefen.compose.gamepad

sealed class OnScreenControl {
    abstract val id: ControlId
    abstract val xFraction: Float
    abstract val yFraction: Float
    abstract val scale: Float
    abstract val visible: Boolean
    abstract val baseSizeDp: Float

    /** The dead zone of controls that have one (d-pad, sticks), else null. */
    open val deadZoneOrNull: Float? get() = null

    /** A copy at a new place, size, visibility or dead zone; the dead zone is kept in range. */
    abstract fun withLayout(
        xFraction: Float = this.xFraction,
        yFraction: Float = this.yFraction,
        scale: Float = this.scale,
        visible: Boolean = this.visible,
        deadZone: Float? = deadZoneOrNull,
    ): OnScreenControl

    /** A press-only control: face, shoulder, trigger, Back/Start or stick click. */
    data class Button(
        override val id: ControlId,
        override val xFraction: Float,
        override val yFraction: Float,
        override val scale: Float = 1f,
        override val visible: Boolean = true,
    ) : OnScreenControl() {
        override val baseSizeDp: Float
            get() = when (id) {
                ControlId.A, ControlId.B, ControlId.X, ControlId.Y -> 58f
                ControlId.LB, ControlId.RB, ControlId.LT, ControlId.RT -> 54f
                else -> 42f
            }

        override fun withLayout(xFraction: Float, yFraction: Float, scale: Float, visible: Boolean, deadZone: Float?) =
            copy(xFraction = xFraction, yFraction = yFraction, scale = scale, visible = visible)
    }

    data class Dpad(
        override val xFraction: Float,
        override val yFraction: Float,
        override val scale: Float = 1f,
        override val visible: Boolean = true,
        val deadZone: Float = 0.3f,
    ) : OnScreenControl() {
        override val id: ControlId get() = ControlId.DPAD
        override val baseSizeDp: Float get() = 140f
        override val deadZoneOrNull: Float get() = deadZone

        override fun withLayout(xFraction: Float, yFraction: Float, scale: Float, visible: Boolean, deadZone: Float?) =
            copy(xFraction = xFraction, yFraction = yFraction, scale = scale, visible = visible,
                deadZone = (deadZone ?: this.deadZone).coerceIn(DEAD_ZONES))

        companion object {
            val DEAD_ZONES: ClosedFloatingPointRange<Float> = 0.1f..0.6f
        }
    }

    data class AnalogStick(
        override val id: ControlId,
        override val xFraction: Float,
        override val yFraction: Float,
        override val scale: Float = 1f,
        override val visible: Boolean = true,
        val deadZone: Float = 0.1f,
    ) : OnScreenControl() {
        val isLeft: Boolean get() = id == ControlId.LEFT_STICK
        override val baseSizeDp: Float get() = 130f
        override val deadZoneOrNull: Float get() = deadZone

        override fun withLayout(xFraction: Float, yFraction: Float, scale: Float, visible: Boolean, deadZone: Float?) =
            copy(xFraction = xFraction, yFraction = yFraction, scale = scale, visible = visible,
                deadZone = (deadZone ?: this.deadZone).coerceIn(DEAD_ZONES))

        companion object {
            val DEAD_ZONES: ClosedFloatingPointRange<Float> = 0.05f..0.5f
        }
    }
}
