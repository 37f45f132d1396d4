/*
 * Adds ghost buttons for the game's cover: a change-cover button that always appears and, when
 * custom is true, a reset button placed before it that calls ownIcon for the game.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

internal class GameCardsDataCover(
    val custom: Boolean,
    val cards: GameCards,
) {
    @Composable
    fun RowScope.invoke() {
        // When custom is false only the change-cover button is drawn, so the row holds a single
        // button.
        if (custom) {
            XdButton(
                label = stringResource(R.string.xd_data_cover_reset),
                onClick = { cards.actions.ownIcon(cards.game) },
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
            )
        }
        XdButton(
            label = stringResource(R.string.lib_change_cover),
            onClick = { cards.actions.pickCover(cards.game) },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
