/*
 * Wraps the view model's previewRestore call as a no-argument function value.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class PreviewRestoreRef(private val viewModel: GameSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.previewRestore()
    }
}
