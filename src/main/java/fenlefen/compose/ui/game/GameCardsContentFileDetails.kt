/*
 * Shows the game's launch URI as a path, then a key-value list holding the format and, for
 * multi-disc games only, a disc position row.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdPath
import fenlefen.compose.ui.library.formatLabel

/** Ruta exacta + formato (+ número de disco si aplica). */
internal class GameCardsContentFileDetails(
    val cards: GameCards,
) {
    @Composable
    fun ColumnScope.invoke() {
        XdPath(cards.game.launchUri)
        // listOfNotNull drops the null branch, so single-disc games get only the format row; a
        // multi-disc game passes discNumber then discCount as the two format arguments of the disc
        // string, adding one more row.
        XdKv(
            rows = listOfNotNull(
                stringResource(R.string.xd_game_format) to formatLabel(cards.game.format),
                if (cards.game.isMultiDisc) {
                    stringResource(R.string.xd_game_discs) to
                        stringResource(
                            R.string.lib_disc_of,
                            cards.game.discNumber,
                            cards.game.discCount,
                        )
                } else {
                    null
                },
            ),
        )
    }
}
