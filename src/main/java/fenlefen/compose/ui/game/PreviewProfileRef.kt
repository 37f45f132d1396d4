/*
 * Wraps the view model so that handing a loaded profile to it can be passed around as a
 * one-argument function value.
 */
package fenlefen.compose.ui.game

import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel

internal class PreviewProfileRef(
    private val received: GameSettingsViewModel,
) {
    operator fun invoke(profile: LoadedProfile) {
        received.previewProfile(profile)
    }
}
