/*
 * Wraps the view model's prepareShare as a no-argument function value for callbacks.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class PrepareShareRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke() {
        received.prepareShare()
    }
}
