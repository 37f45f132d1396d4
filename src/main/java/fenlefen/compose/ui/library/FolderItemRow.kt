/*
 * Draws the folder at each lazy-list index of items as a folder row. Tapping the row makes that
 * folder current in the shared state, and folderGameCount supplies its subtitle.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdIcons
import java.io.File

/** Folder row, subtitled with its game count when it has games. */
class FolderItemRow(
    private val items: List<File>,
    private val currentState: MutableState<File>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val f = items[index]
        // A null count or zero games both leave the subtitle null, so empty folders show no
        // subtitle line.
        val count = folderGameCount(f)?.takeIf { it.games > 0 }
        BrowserRow(
            icon = XdIcons.folder, label = f.name, onClick = DirSelectAction(f, currentState),
            divider = true,
            hint = count?.let {
                // A partial count uses the games-more string with the number. A complete count
                // uses the plural resource, so games = 1 picks the singular form and also passes 1
                // as its format argument.
                if (it.partial) stringResource(R.string.xd_fd_games_more, it.games)
                else pluralStringResource(R.plurals.xd_cm_games, it.games, it.games)
            },
        )
    }
}
