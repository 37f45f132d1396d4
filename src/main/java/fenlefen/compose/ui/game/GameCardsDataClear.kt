/*
 * Adds a small ghost button that clears the game's shader cache, passing the pair's second value
 * to the clear action.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

internal class GameCardsDataClear(
    val cache: Pair<Int, Long>?,
    val cards: GameCards,
) {
    @Composable
    fun RowScope.invoke() {
        XdButton(
            label = stringResource(R.string.xd_data_clear),
            icon = XdIcons.trash,
            onClick = {
                cache?.let {
                    // With a null cache the click does nothing, and the enabled check treats null
                    // as a count of zero, so only a positive first value makes the button
                    // clickable.
                    cards.actions.clearShaderCache(cards.game, it.second)
                }
            },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            enabled = (cache?.first ?: 0) > 0,
        )
    }
}
