/*
 * Defines the short string keys that name each sub-tab of Controls.
 */
package fenlefen.compose.ui.controls

/** Sub-tab keys. */
object ControlsSections {
    const val OVERVIEW = "ov"
    const val PHONES = "phones"
    const val PADS = "pads"
    const val MOTION = "motion"
    const val TOUCH = "touch"
}
