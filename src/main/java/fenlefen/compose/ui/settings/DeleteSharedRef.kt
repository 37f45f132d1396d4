/*
 * Sends a configId to the view model's deleteShared call as a one-argument function.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class DeleteSharedRef(private val viewModel: GameSettingsViewModel) : (String) -> Unit {
    override fun invoke(configId: String) {
        viewModel.deleteShared(configId)
    }
}
