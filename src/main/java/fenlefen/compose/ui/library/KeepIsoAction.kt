/*
 * Wraps the view model's keepIso call as a no-argument function object.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.ui.compress.GameCompressViewModel

internal class KeepIsoAction(private val viewModel: GameCompressViewModel) : () -> Unit {
  override fun invoke() = viewModel.keepIso()
}
