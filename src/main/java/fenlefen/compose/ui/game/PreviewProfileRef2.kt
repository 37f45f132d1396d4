/*
 * Does the same as PreviewProfileRef: it forwards a loaded profile to the view model's
 * previewProfile.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel

internal class PreviewProfileRef2(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke(profile: LoadedProfile) {
        received.previewProfile(profile)
    }
}
