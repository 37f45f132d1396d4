/*
 * Drives content installation from the view model's state: it installs either a given source path
 * or a file picked in the browser, and always shows the dialogs for the current state.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.ui.library.FolderBrowserScreen

@Composable
fun InstallContentScreen(installVm: InstallContentViewModel, onBack: () -> Unit, intentSrc: String? = null) {
    val vm = installVm
    val sourcePath = intentSrc
    val state by vm.state.collectAsStateWithLifecycle()
    // A given source path is installed directly, without showing the folder browser.
    LaunchedEffect(sourcePath) { if (sourcePath != null) vm.install(sourcePath) }
    if (sourcePath == null && state is ContentInstallState.Idle) {
        PackagePicker(onPick = { path -> vm.install(path) }, onCancel = onBack)
    }
    ContentInstallDialogs(
        state,
        {
            // Read before dismiss, since dismiss may change the state; dismissing a finished
            // install also leaves the screen.
            val wasDone = state is ContentInstallState.Done
            vm.dismiss()
            if (wasDone) onBack()
        },
        vm::confirmOverwrite,
    )
}

/** The in-app file browser, picking one package file. */
@Composable
internal fun PackagePicker(onPick: (String) -> Unit, onCancel: () -> Unit) {
    FolderBrowserScreen(onFilePick = onPick, onCancel = onCancel)
}

/** The in-app file browser, picking a folder to look for packages in. */
@Composable
internal fun PackageFolderPicker(onPick: (String) -> Unit, onCancel: () -> Unit) {
    FolderBrowserScreen(
        onFolderPick = onPick,
        onCancel = onCancel,
        title = stringResource(R.string.xd_cm_folder_pick_title),
        note = stringResource(R.string.xd_cm_folder_pick_hint),
    )
}
