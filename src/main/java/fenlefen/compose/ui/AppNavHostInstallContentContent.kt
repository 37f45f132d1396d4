/*
 * Shows the install-content screen with an install view model from the container and a back
 * callback built from the entry and controller, passing the decoded source argument through as the
 * screen's initial source.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.content.InstallContentScreen
import fenlefen.compose.ui.content.InstallContentViewModel

/**
 * Install-content destination. The optional `src` argument carries an encoded source uri,
 * decoded here; it is null when absent.
 */
internal class AppNavHostInstallContentContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val installVm: InstallContentViewModel =
            viewModel(factory = container.installContentViewModelFactory())
        val back = backOnce(backStackEntry, nav)
        InstallContentScreen(
            installVm = installVm,
            onBack = back,
            intentSrc = backStackEntry.arguments?.getString("src")?.let { Uri.decode(it) },
        )
    }
}
