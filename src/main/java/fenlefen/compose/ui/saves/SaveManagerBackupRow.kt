/*
 * Supplies the restore button at the end of one backup row. Clicking passes that file's URI to the
 * view model's import_, and the button is disabled while busy.
 */
package fenlefen.compose.ui.saves

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.documentfile.provider.DocumentFile
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

internal class SaveManagerBackupRow(
    private val vm: SaveManagerViewModel,
    private val file: DocumentFile,
    private val busy: Boolean,
) {
    @Composable
operator fun RowScope.invoke() {
        val restoreLabel = stringResource(R.string.xd_sv_restore_ellipsis)
        // Keyed on view model and file, so each row keeps a stable click lambda until its file
        // changes.
        val onRestoreClick: () -> Unit = remember(vm, file) { { vm.import_(file.uri) } }
        XdButton(
            label = restoreLabel,
            onClick = onRestoreClick,
            size = XdButtonSize.SM,
            enabled = !busy,
        )
    }
}
