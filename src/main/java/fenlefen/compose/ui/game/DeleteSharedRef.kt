/*
 * Forwards an id unchanged to the view model's deleteShared, usable as a one-argument function
 * value.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class DeleteSharedRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke(id: String) {
        received.deleteShared(id)
    }
}
