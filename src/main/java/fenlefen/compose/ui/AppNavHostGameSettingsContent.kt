/*
 * Shows per-game settings for the title id and optional name taken from the navigation arguments,
 * with a GameSettingsViewModel built for that title.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.ui.settings.PerGameSettingsScreen

internal class AppNavHostGameSettingsContent(
	private val container: AppContainer,
	private val nav: NavHostController
) {
	@Composable
	operator fun invoke(
		scope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry
	) {
			// Without a titleId, the destination composes nothing.
			val titleId = backStackEntry.arguments?.getString("titleId") ?: return
			val gameName = backStackEntry.arguments?.getString("name").orEmpty()
			// Scoped to this entry, so the factory for this titleId runs once and later
			// recompositions reuse the same instance.
			val vm: GameSettingsViewModel = viewModel(
				factory = container.gameSettingsViewModelFactory(titleId)
			)
			PerGameSettingsScreen(vm, gameName, backOnce(backStackEntry, nav))
	}
}
