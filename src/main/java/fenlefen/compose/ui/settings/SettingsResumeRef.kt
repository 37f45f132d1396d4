/*
 * A bound, zero-argument reference to the view model's onResume.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.SettingsViewModel

/**
 * Bound reference to [SettingsViewModel.onResume], usable as a `() -> Unit` callback.
 */
internal class SettingsResumeRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.onResume()
    }
}
