/*
 * Wraps the view model's dismiss call as a no-argument function object.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.ui.compress.GameCompressViewModel

internal class DismissAction(private val viewModel: GameCompressViewModel) : () -> Unit {
  override fun invoke() = viewModel.dismiss()
}
