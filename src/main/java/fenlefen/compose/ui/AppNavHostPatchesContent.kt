/*
 * Turns a back-stack entry for the per-game patches route into the patches screen: the entry's
 * arguments supply the title id and display name, the container's factory builds the view model,
 * and a back callback made from the entry and controller completes the screen's inputs.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.ui.patches.GamePatchesScreen

/**
 * Per-game patches destination: builds the [GamePatchesViewModel] for the entry's `titleId`
 * and hands it to [GamePatchesScreen]. Renders nothing when `titleId` is missing.
 */
internal class AppNavHostPatchesContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    @Suppress("LongMethod", "UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The early return comes before the view model is requested, so a missing title id creates
        // no view model.
        val titleId = backStackEntry.arguments?.getString("titleId") ?: return
        val backArgs = backStackEntry.arguments
        // A missing name argument becomes an empty string, so the screen always receives a
        // non-null label.
        val info = backArgs?.getString("name").orEmpty()
        val patchesVm: GamePatchesViewModel =
            viewModel(factory = container.gamePatchesViewModelFactory(titleId))
        GamePatchesScreen(patchesVm, info, backOnce(backStackEntry, nav))
    }
}
