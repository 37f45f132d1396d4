/*
 * Binds a switch to the caller-owned overwrite flag that the restore button later reads.
 */
package fenlefen.compose.ui.saves

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import fenlefen.compose.ui.design.XdSwitch

@Composable
internal fun SaveManagerScreenOverwriteSwitch(overwriteProfiles: MutableState<Boolean>) {
    XdSwitch(
        checked = overwriteProfiles.value,
        onCheckedChange = remember(overwriteProfiles) { { overwriteProfiles.value = it } },
    )
}
