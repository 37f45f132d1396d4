/*
 * Shows the library notices for a loaded state, with the current missing-titles list and a
 * remembered callback that only sets missingOpen to true; nothing here resets it.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import fenlefen.compose.data.MissingTitle

internal class LibraryNoticesContent(
  private val loaded: LibraryUiState.Loaded,
  private val viewModel: GameLibraryViewModel,
  private val openFolders: () -> Unit,
  private val missingOpen: MutableState<Boolean>,
  private val missing: State<List<MissingTitle>>,
) {
  @Composable
  operator fun invoke() {
    // Reading missing.value here means a change to that list recomposes this call.
    LibraryNotices(
      state = loaded,
      missing = missing.value,
      viewModel = viewModel,
      onOpenFolders = openFolders,
      onOpenMissing = remember(missingOpen) { { missingOpen.value = true } },
    )
  }
}
