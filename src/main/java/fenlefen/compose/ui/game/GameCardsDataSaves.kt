/*
 * Adds a small row button that opens the game's saves through the links callback.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

internal class GameCardsDataSaves(
    val cards: GameCards,
) {
    @Composable
    fun RowScope.invoke() {
        XdButton(
            label = stringResource(R.string.xd_data_saves_open),
            onClick = cards.links.onSaves,
            size = XdButtonSize.SM,
        )
    }
}
