/*
 * Drives content installation from the view model's state: it installs either a given source path
 * or a folder picked in the browser, and always shows the dialogs for the current state.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.ui.library.FolderBrowserScreen

@Composable
fun InstallContentScreen(vm: InstallContentViewModel, onBack: () -> Unit, sourcePath: String? = null) {
    val state by vm.state.collectAsStateWithLifecycle()
    // A given source path is installed directly, without showing the folder browser.
    LaunchedEffect(sourcePath) { if (sourcePath != null) vm.install(sourcePath) }
    if (sourcePath == null && state is ContentInstallState.Idle) {
        FolderBrowserScreen(
            onFolderPick = { path -> vm.install(path) },
            onCancel = onBack,
        )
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
