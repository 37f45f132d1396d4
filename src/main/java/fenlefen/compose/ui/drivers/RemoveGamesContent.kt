/*
 * Shows the removal explanation text. When the user set is non-empty, it adds a warning note that
 * names each game in the set.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText

internal class RemoveGamesContent(
    private val users: Set<String>,
    private val gameName: (String) -> String?,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            stringResource(R.string.xd_drv_remove_text),
            style = XdText.bodySm,
            color = Xd.colors.fg2,
        )
        if (users.isNotEmpty()) {
            // Each id goes through gameName and falls back to the raw id on null; with Alpha known
            // for "a", {"a", "b"} gives "Alpha, b".
            val names = users.joinToString(", ") { gameName(it) ?: it }
            XdNote(
                pluralStringResource(R.plurals.xd_drv_remove_games, users.size, users.size, names),
                tone = NoteTone.WARN,
            )
        }
    }
}
