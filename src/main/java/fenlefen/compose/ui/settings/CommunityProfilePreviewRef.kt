/*
 * Sends a community LoadedProfile to the same previewProfile call that ProfilePreviewRef uses.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel

internal class CommunityProfilePreviewRef(private val viewModel: GameSettingsViewModel) : (LoadedProfile) -> Unit {
    override fun invoke(profile: LoadedProfile) {
        viewModel.previewProfile(profile)
    }
}
