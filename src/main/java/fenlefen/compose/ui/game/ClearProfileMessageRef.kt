/*
 * Wraps the view model's clearProfileMessage as a no-argument function value for callbacks.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class ClearProfileMessageRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke() {
        received.clearProfileMessage()
    }
}
