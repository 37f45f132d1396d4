/*
 * Wraps deleteIso as a no-argument function; the block body discards whatever the call returns.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.ui.compress.GameCompressViewModel

internal class DeleteIsoAction(private val viewModel: GameCompressViewModel) : () -> Unit {
  // The returned job is not needed by callers.
  override fun invoke() {
    viewModel.deleteIso()
  }
}
