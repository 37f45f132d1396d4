/*
 * Adds a small ghost row button that passes the current game to the editCollections action; unlike
 * the saves and content buttons it has no enabled condition, so it is always clickable.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

internal class GameCardsDataEdit(
    val cards: GameCards,
) {
    @Composable
    fun RowScope.invoke() {
        XdButton(
            label = stringResource(R.string.xd_data_edit),
            onClick = { cards.actions.editCollections(cards.game) },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
