/*
 * HUD state that is visible when a ZeroFgMode other than OFF is requested or output runs,
 * reporting fps only while output is active and finite above zero.
 */
package fenlefen.compose.core

data class ZeroFgHudReadout(
    val requested: ZeroFgMode = ZeroFgMode.OFF,
    val outputActive: Boolean = false,
    private val observedOutputFps: Double? = null,
) {
    val visible: Boolean get() = requested != ZeroFgMode.OFF || outputActive
    val measuredOutputFps: Double?
        get() = observedOutputFps?.takeIf {
            outputActive && it.isFinite() && it > 0.0
        }
}
