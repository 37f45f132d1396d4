/*
 * A suspending callback that runs the back action only once the library state has left Loading,
 * reading the state each time it is called.
 */
package fenlefen.compose.ui

import androidx.compose.runtime.State
import fenlefen.compose.ui.library.LibraryUiState

/** Goes back unless the library is still loading. */
internal class LibraryBackEffect(private val back: () -> Unit, private val state: State<LibraryUiState>) {
	suspend operator fun invoke() {
		if (state.value !is LibraryUiState.Loading) back()
	}
}
