/*
 * Wraps the view model's flush call as a no-argument function object usable as a callback.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.settings.SettingsViewModel

/** Calls [SettingsViewModel.flush] on the given view model. */
internal class FlushAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.flush()
}
