/*
 * Wraps the view model's clearProfileMessage call as a no-argument function value.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class ClearProfileMessageRef(private val viewModel: GameSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearProfileMessage()
    }
}
