/*
 * Renders the cancel and restore buttons of the save manager screen and sends their taps to the
 * view model. The restore button reads the shared overwrite flag when it is tapped.
 */
package fenlefen.compose.ui.saves

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind

@Composable
internal fun RowScope.SaveManagerScreenButtons(
    vm: SaveManagerViewModel,
    overwriteProfiles: MutableState<Boolean>,
) {
    XdButton(
        label = stringResource(R.string.common_cancel),
        onClick = remember(vm) { vm::dismiss },
        kind = XdButtonKind.GHOST,
    )
    XdButton(
        label = stringResource(R.string.prof_restore),
        onClick = remember(vm, overwriteProfiles) { { vm.restore(overwriteProfiles.value) } },
        kind = XdButtonKind.PRIMARY,
    )
}
