/*
 * Wraps the view model's clearError call as a no-argument function.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class ClearErrorRef(private val viewModel: GameSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
