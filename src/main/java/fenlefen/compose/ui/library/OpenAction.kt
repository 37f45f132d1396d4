/*
 * Wraps onOpen in a no-argument handler bound to one game.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game

private fun openAction(game: Game, onOpen: (Game) -> Unit): () -> Unit {
    return { onOpen(game) }
}
