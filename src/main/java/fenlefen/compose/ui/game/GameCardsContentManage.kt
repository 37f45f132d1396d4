/*
 * Renders the content-facts summary followed by a small content-management button that opens
 * the game's content through the links callback.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

internal class GameCardsContentManage(
    val cards: GameCards,
) {
    @Composable
    fun ColumnScope.invoke() {
        cards.ContentFacts(false)
        XdButton(
            label = stringResource(R.string.lib_manage_content),
            onClick = cards.links.onContent,
            size = XdButtonSize.SM,
        )
    }
}
