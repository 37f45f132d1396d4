/*
 * Builds the short info block for one library game inside a flow row: a status pill, a
 * play-history line, a format and patch line, and an optional last-session line. All inputs are
 * fixed when the object is built, and invoke is called during composition to emit these children
 * in that order.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.sessions.TitleActivity
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdStatusPill
import fenlefen.compose.ui.design.XdText

internal class LibraryGameInfoContent(
    private val data: LibraryData,
    private val game: Game,
    private val played: TitleActivity?,
    private val c: XdColors,
    private val patches: String?,
    private val lastSession: String?,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // The status is looked up twice, once for the pill text and once for its tone.
        XdStatusPill(compatShortText(data.status(game)), tone(data.status(game)))
        // Null parts are dropped and the rest joined by a middle dot, so an ago text and a
        // playtime give "ago · time"; if both are null, the line is empty rather than the
        // never-played text.
        val playedLine = if (played != null) {
            listOfNotNull(playedAgo(played), playTime(played)).joinToString(" · ")
        } else {
            stringResource(R.string.xd_lib_never_played)
        }
        Text(
            text = playedLine,
            color = c.fg2,
            style = XdText.bodySm,
        )
        // The patch count is added only when present, so a game without one shows just its format
        // label.
        Text(
            text = listOfNotNull(
                formatLabel(game.format),
                patches?.let { n -> stringResource(R.string.xd_lib_patches_short, n) },
            ).joinToString(" · "),
            color = c.fg2,
            style = XdText.bodySm,
        )
        if (lastSession != null) {
            Text(
                text = lastSession,
                color = c.fg2,
                style = XdText.bodySm,
            )
        }
    }
}
