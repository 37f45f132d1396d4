/*
 * Binds a switch to the automatic-sync flag, writing each change both to the shared Compose state,
 * which redraws the switch, and to BackupSync's stored setting for this title.
 */
package fenlefen.compose.ui.saves

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import fenlefen.compose.saves.BackupSync
import fenlefen.compose.ui.design.XdSwitch

internal class SaveManagerSyncSwitch(
    private val context: Context,
    private val vm: SaveManagerViewModel,
    private val busy: Boolean,
    private val syncAutomatic: MutableState<Boolean>,
) {
    @Composable
operator fun invoke() {
        val checked = syncAutomatic.value
        // Remembered per context and view model, so XdSwitch receives the same lambda across
        // recompositions.
        val onCheckedChange =
            remember(context, vm) {
                { value: Boolean ->
                    syncAutomatic.value = value
                    BackupSync.setAutomatic(context, vm.titleId, value)
                }
            }
        XdSwitch(checked = checked, onCheckedChange = onCheckedChange, enabled = !busy)
    }
}
