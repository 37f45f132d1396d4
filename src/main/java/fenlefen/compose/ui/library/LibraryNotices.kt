/*
 * The notices over the library grid: how far a scan is, folders that could not be read, a scan cut
 * short, and games that are gone since the last scan.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.data.GameRepository
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdLink
import fenlefen.compose.ui.design.XdNote

/** Notices for a loaded library; nothing is drawn when all is well. */
@Composable
fun LibraryNotices(
    state: LibraryUiState.Loaded,
    missing: List<MissingTitle>,
    viewModel: GameLibraryViewModel,
    onOpenFolders: () -> Unit,
    onOpenMissing: () -> Unit,
) {
    // Progress is null while no scan runs, which is the same test the assistant uses for scanning.
    val progress by viewModel.scanProgress.collectAsStateWithLifecycle()
    val unavailable = state.unavailableRoots.size
    // Returns before the padded Column when there is nothing to say, so a healthy library takes no
    // space.
    if (progress == null && unavailable == 0 && !state.truncated && missing.isEmpty()) return
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        progress?.let { p ->
            val text = when (p.step) {
                // Checking and looking have no known total, so the plural is chosen by the done
                // count alone.
                GameRepository.Step.CHECKING -> pluralStringResource(R.plurals.lib_scan_checking, p.done, p.done)
                GameRepository.Step.LOOKING -> pluralStringResource(R.plurals.lib_scan_looking, p.done, p.done)
                // A missing total is replaced by done, so 40 done with no total passes 40 for both
                // arguments.
                GameRepository.Step.READING -> stringResource(R.string.lib_scan_reading, p.done, p.total ?: p.done)
            }
            XdNote(text)
        }
        // A cut-short scan is warned about but offers no link, since no screen is opened for it.
        if (state.truncated) XdNote(stringResource(R.string.lib_scan_truncated), NoteTone.WARN)
        // The unavailable folder count picks the plural, and its link opens the folders screen.
        if (unavailable > 0) {
            NoticeWithLink(
                pluralStringResource(R.plurals.lib_folders_unavailable, unavailable, unavailable),
                stringResource(R.string.lib_menu_folders),
                onOpenFolders,
            )
        }
        // The missing count picks the plural, and its link opens the missing sheet.
        if (missing.isNotEmpty()) {
            NoticeWithLink(
                pluralStringResource(R.plurals.lib_games_gone, missing.size, missing.size),
                stringResource(R.string.lib_menu_missing),
                onOpenMissing,
            )
        }
    }
}

@Composable
private fun NoticeWithLink(text: String, link: String, onClick: () -> Unit) {
    // The note takes weight 1f, so it wraps within the remaining width while the link keeps its
    // full size at the end.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        XdNote(text, NoteTone.WARN, modifier = Modifier.weight(1f))
        XdLink(link, onClick)
    }
}
