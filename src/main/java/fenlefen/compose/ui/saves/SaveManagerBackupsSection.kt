/*
 * Renders the remote backups section from shared list state, with three cases. Null means the list
 * is not loaded yet and shows a button, an empty list shows a note, and otherwise there is one row
 * per file. The button launches refreshRemoteBackups in the given scope. Its write to
 * remoteBackups recomposes this section into one of the other cases.
 */
package fenlefen.compose.ui.saves

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState

internal class SaveManagerBackupsSection(
    private val scope: CoroutineScope,
    private val context: Context,
    private val vm: SaveManagerViewModel,
    private val toast: XdToastState,
    private val busy: Boolean,
    private val remoteBackups: MutableState<List<DocumentFile>?>,
) {
    @Composable
operator fun ColumnScope.invoke() {
        val list = remoteBackups.value
        // Stays null until a listing succeeds, since a failed refresh leaves the value untouched.
        if (list == null) {
            val listLabel = stringResource(R.string.xd_sv_list_backups)
            val onListClick: () -> Unit =
                remember(scope, context, vm, toast) {
                    { scope.launch { refreshRemoteBackups(context, vm, remoteBackups, toast) } }
                }
            XdButton(
                label = listLabel,
                onClick = onListClick,
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                enabled = !busy,
            )
        } else if (list.isEmpty()) {
            Text(
                stringResource(R.string.sv_provider_none),
                style = XdText.note,
                color = Xd.colors.fg3,
            )
        } else {
            // Names are cut to 64 characters, and a missing name shows as empty. The divider skips
            // the last row, so with three files lastIndex is 2 and only rows 0 and 1 get one. run
            // makes the row object the receiver, so its RowScope extension invoke can be called
            // inside the trailing slot.
            list.forEachIndexed { index, file ->
                XdListRow(
                    title = file.name?.take(64) ?: "",
                    meta = Formatter.formatShortFileSize(context, file.length()),
                    icon = XdIcons.zip,
                    divider = index < list.lastIndex,
                    trailing = {
                        SaveManagerBackupRow(vm, file, busy).run { invoke() }
                    },
                )
            }
        }
    }
}
