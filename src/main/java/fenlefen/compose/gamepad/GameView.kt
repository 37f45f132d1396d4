/*
 * Immutable snapshot of both stick axes, trigger press states and held d-pad directions.
 */
package fenlefen.compose.gamepad

data class GameView(
    val lx: Float,
    val ly: Float,
    val rx: Float,
    val ry: Float,
    val ltPressed: Boolean,
    val rtPressed: Boolean,
    val dpad: Set<String>,
)
