/*
 * Returns a click handler. In portrait it always opens the game; otherwise it selects an
 * unselected game and opens an already selected one.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game

private fun selectOrOpenAction(
    isPortrait: Boolean,
    game: Game, selected: Game?,
    onSelect: (Game) -> Unit, onOpen: (Game) -> Unit,
): () -> Unit {
    return if (isPortrait) {
        { onOpen(game) }
    } else {
        { if (game.stableId != selected?.stableId) onSelect(game) else onOpen(game) }
    }
}
