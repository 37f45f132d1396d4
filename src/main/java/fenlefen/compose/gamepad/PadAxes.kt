/*
 * One reading of a controller's analog inputs: both sticks (-1..1), both triggers (0..1) and the
 * hat (-1..1 on each axis).
 */
package fenlefen.compose.gamepad

data class PadAxes(
    val lx: Float = 0f,
    val ly: Float = 0f,
    val rx: Float = 0f,
    val ry: Float = 0f,
    val lt: Float = 0f,
    val rt: Float = 0f,
    val hatX: Float = 0f,
    val hatY: Float = 0f,
)
