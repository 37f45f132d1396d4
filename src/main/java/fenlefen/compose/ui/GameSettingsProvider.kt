/*
 * Gives composables one settings view model per title id, held by the current view model store
 * owner.
 */
package fenlefen.compose.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import fenlefen.compose.AppContainer
import fenlefen.compose.settings.GameSettingsViewModel

/** Resolves the per-game GameSettingsViewModel for a panel, keyed by title id. */
internal class GameSettingsProvider(private val container: AppContainer) {
    /**
     * Distinct keys keep titles apart, and the factory runs only when that key has no instance
     * yet.
     */
    @Composable
    operator fun invoke(titleId: String): GameSettingsViewModel = viewModel(
        key = "panel-settings-$titleId",
        factory = container.gameSettingsViewModelFactory(titleId),
    )
}
