/*
 * Wraps the content-management block in a DLC-titled card, creating a GameCardsContentManage from
 * the same cards on each composition and running its invoke inside the card's column scope.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

internal class GameCardsContentDlcColumn(
    val cards: GameCards,
) {
    @Composable
    fun ColumnScope.invoke() {
        XdCard(
            title = stringResource(R.string.xd_game_tu_dlc),
            icon = XdIcons.box,
        ) { GameCardsContentManage(cards).run { invoke() } }
    }
}
