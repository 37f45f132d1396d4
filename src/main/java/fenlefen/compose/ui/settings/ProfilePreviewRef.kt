/*
 * Wraps the view model's previewProfile call as a function that takes the LoadedProfile to
 * preview.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel

internal class ProfilePreviewRef(private val viewModel: GameSettingsViewModel) : (LoadedProfile) -> Unit {
    override fun invoke(profile: LoadedProfile) {
        viewModel.previewProfile(profile)
    }
}
