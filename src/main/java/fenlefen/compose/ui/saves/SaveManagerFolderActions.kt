/*
 * The sync folder's buttons: choose (or change) the folder through the system picker, and publish
 * a backup now once a folder is set.
 */
package fenlefen.compose.ui.saves

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

@Composable
internal fun SaveManagerFolderActions(
    pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
    busy: Boolean,
    vm: SaveManagerViewModel,
    folder: MutableState<Uri?>,
) {
    XdButton(
        label = stringResource(if (folder.value == null) R.string.xd_sv_choose else R.string.xd_sv_change_folder),
        onClick = { pickFolder.launch(folder.value) },
        kind = if (folder.value == null) XdButtonKind.PRIMARY else XdButtonKind.GHOST,
        size = XdButtonSize.SM,
        icon = XdIcons.folder,
        enabled = !busy,
    )
    if (folder.value != null) {
        XdButton(
            label = stringResource(R.string.sv_sync_now),
            onClick = { vm.publish() },
            size = XdButtonSize.SM,
            icon = XdIcons.refresh,
            enabled = !busy,
        )
    }
}
