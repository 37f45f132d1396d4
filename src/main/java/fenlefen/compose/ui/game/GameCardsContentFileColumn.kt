/*
 * Wraps the file details in a disc-icon card titled as the file section, creating
 * GameCardsContentFileDetails from the same cards on each composition and running its invoke
 * inside the card's column scope.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

internal class GameCardsContentFileColumn(
    val cards: GameCards,
) {
    @Composable
    fun ColumnScope.invoke() {
        XdCard(
            title = stringResource(R.string.xd_game_file),
            icon = XdIcons.disc,
        ) { GameCardsContentFileDetails(cards).run { invoke() } }
    }
}
