/*
 * A bound, zero-argument reference to the view model's clearError.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.SettingsViewModel

/**
 * Bound reference to [SettingsViewModel.clearError], usable as a `() -> Unit` callback.
 */
internal class SettingsClearErrorRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.clearError()
    }
}
