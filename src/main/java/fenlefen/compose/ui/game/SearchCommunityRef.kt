/*
 * Wraps the view model's searchCommunity as a no-argument function value for callbacks.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class SearchCommunityRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke() {
        received.searchCommunity()
    }
}
