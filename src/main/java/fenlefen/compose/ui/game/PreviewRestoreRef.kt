/*
 * Wraps the view model's previewRestore as a no-argument function value for callbacks.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class PreviewRestoreRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke() {
        received.previewRestore()
    }
}
