/*
 * Shows how many files a restore brings and which names they cover, then how many conflicts the
 * reviewed backup holds.
 */
package fenlefen.compose.ui.saves

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import fenlefen.compose.R
import fenlefen.compose.saves.SaveManifest
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

@Composable
internal fun ColumnScope.SaveManagerScreenSummary(
    manifest: SaveManifest,
    names: List<String>,
    op: SaveManagerViewModel.Operation,
) {
    // The file count both picks the plural form and fills the first format argument. The names are
    // joined with commas, so 2 files and names A and B give a text with 2 and "A, B".
    Text(
        text = pluralStringResource(
            R.plurals.sv_restore_files,
            manifest.files.size,
            manifest.files.size,
            names.joinToString(),
        ),
        style = XdText.body,
        color = Xd.colors.fg,
    )
    // The op passed in must be an Operation.Review, because any other operation makes this cast
    // throw.
    val conflicts = (op as SaveManagerViewModel.Operation.Review).backup.conflicts
    Text(
        text = pluralStringResource(R.plurals.sv_restore_conflicts, conflicts.size, conflicts.size),
        style = XdText.body,
        color = Xd.colors.fg2,
    )
}
