/*
 * Wraps the view model's searchCommunity call as a no-argument function value.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.GameSettingsViewModel

internal class SearchCommunityRef(private val viewModel: GameSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.searchCommunity()
    }
}
