/*
 * Renders the body of a folder-backed save section inside a column. When no folder is chosen it
 * shows a hint. Otherwise it shows the folder name and how long ago this title was last published.
 * Folder action buttons follow in both cases. Every input arrives through the constructor, so the
 * composable only reads state.
 */
package fenlefen.compose.ui.saves

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdText

internal class SaveManagerSectionContent(
    private val name: String?,
    private val context: Context,
    private val vm: SaveManagerViewModel,
    private val folder: MutableState<Uri?>,
    private val pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val busy: Boolean,
) {
    @Composable
operator fun ColumnScope.invoke() {
        if (folder.value == null) {
            Text(
                stringResource(R.string.xd_sv_no_folder),
                style = XdText.body,
                color = Xd.colors.fg2,
            )
        } else {
            Text(
                name ?: "",
                style = XdText.label,
                color = Xd.colors.fg,
            )
            // Read from BackupSync on every recomposition; a null result means nothing was
            // published yet and shows the never string.
            val last = BackupSync.lastPublished(context, vm.titleId)
            // Times within the last week show as a relative span with a clock time, such as five
            // minutes ago. Older times fall back to an absolute date, and zero flags keep the
            // default format.
            XdKv(
                listOf(
                    stringResource(R.string.xd_sv_last_sync) to
                        (last?.let { DateUtils.getRelativeDateTimeString(context, it, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString() }
                            ?: stringResource(R.string.xd_sv_never)),
                ),
            )
        }
        // The actions render in both branches, so a folder can still be picked when none is set.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) { SaveManagerFolderActions(pickFolder, busy, vm, folder) }
    }
}
