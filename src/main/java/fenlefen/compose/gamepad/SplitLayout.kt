/*
 * The screen split between the game and the on-screen pad when the pad sits beside the game
 * (SplitScreenMode): the size of each part in pixels.
 */
package fenlefen.compose.gamepad

import androidx.compose.ui.unit.IntSize

data class SplitLayout(val game: IntSize, val controls: IntSize)
