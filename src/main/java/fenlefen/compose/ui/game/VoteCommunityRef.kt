/*
 * Forwards an id and an integer vote unchanged to the view model's voteCommunity, as a function
 * value.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.settings.GameSettingsViewModel

internal class VoteCommunityRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke(id: String, vote: Int) {
        received.voteCommunity(id, vote)
    }
}
