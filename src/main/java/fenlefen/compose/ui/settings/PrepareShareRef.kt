/*
 * Wraps the view model's prepareShare call as a no-argument function value.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class PrepareShareRef(private val viewModel: GameSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.prepareShare()
    }
}
