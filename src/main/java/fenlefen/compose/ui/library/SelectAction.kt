/*
 * Returns a handler that selects the game only outside portrait.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game

private fun selectAction(game: Game, onSelect: (Game) -> Unit, isPortrait: Boolean): () -> Unit {
    return { if (!isPortrait) onSelect(game) }
}
