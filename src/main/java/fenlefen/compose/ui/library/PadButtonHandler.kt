/*
 * Maps pad buttons for one game: Y calls onFavorite and X calls onOpen, both returning true; any
 * other button returns false.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.PadButton

private fun padButtonHandler(game: Game, onFavorite: (Game) -> Unit, onOpen: (Game) -> Unit): (PadButton) -> Boolean {
    return { b ->
        when (b) {
            PadButton.Y -> { onFavorite(game); true }
            PadButton.X -> { onOpen(game); true }
            else -> false
        }
    }
}
