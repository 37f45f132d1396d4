/*
 * Sends the configId and the vote value to the view model's voteCommunity call.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class VoteCommunityRef(private val viewModel: GameSettingsViewModel) : (String, Int) -> Unit {
    override fun invoke(configId: String, vote: Int) {
        viewModel.voteCommunity(configId, vote)
    }
}
