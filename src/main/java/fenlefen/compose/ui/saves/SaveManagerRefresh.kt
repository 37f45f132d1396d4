/*
 * Loads this title's remote backups into shared state for the backups section. Success replaces
 * the list, possibly with an empty one; any failure keeps the previous value and only shows a
 * toast.
 */
package fenlefen.compose.ui.saves

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.documentfile.provider.DocumentFile
import fenlefen.compose.R
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.ui.design.XdToastState

internal suspend fun refreshRemoteBackups(
    context: Context,
    vm: SaveManagerViewModel,
    remoteBackups: MutableState<List<DocumentFile>?>,
    toast: XdToastState,
) {
    runCatching { BackupSync.remoteBackups(context, vm.titleId) }
        .onSuccess { remoteBackups.value = it }
        .onFailure { toast.show(context.getString(R.string.sv_provider_list_failed)) }
}
