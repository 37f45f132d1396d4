/*
 * A suspending callback that fills the shared title id state from the library view model, and only
 * asks while that id is still null.
 */
package fenlefen.compose.ui

import androidx.compose.runtime.MutableState
import fenlefen.compose.data.Game
import fenlefen.compose.ui.library.GameLibraryViewModel

/** Looks up the game's title id when it isn't known yet. */
internal class TitleIdResolver(
	private val library: GameLibraryViewModel,
	private val game: Game,
	private val titleId: MutableState<String?>,
) {
	suspend operator fun invoke() {
		// A value already set, whether by this call or elsewhere, is never replaced.
		if (titleId.value == null) titleId.value = library.resolveTitleId(game)
	}
}
