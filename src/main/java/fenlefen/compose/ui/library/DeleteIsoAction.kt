/*
 * Wraps deleteIso as a no-argument function; the library is rescanned once the ISO is deleted.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.ui.compress.GameCompressViewModel

internal class DeleteIsoAction(
  private val viewModel: GameCompressViewModel,
  private val library: GameLibraryViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.deleteIso().invokeOnCompletion { library.rescan() }
  }
}
