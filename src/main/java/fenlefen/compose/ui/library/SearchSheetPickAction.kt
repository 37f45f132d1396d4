/*
 * Binds one game to a pick callback as a no-argument action that passes that game on.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game

internal class SearchSheetPickAction(
    private val onPick: (Game) -> Unit,
    private val game: Game,
) : () -> Unit {
    override fun invoke() {
        onPick.invoke(game)
    }
}
