/*
 * Renders the detail panel for one game by passing LibraryDetailPanel values looked up from that
 * game through the injected functions and state, plus click callbacks that go to the shared
 * actions or to the open-game handler. Each callback is remembered, keyed on the game and its
 * dependency, so recomposing for the same game reuses the same lambda.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import fenlefen.compose.data.Game

internal class GameDetailContent(
  private val data: LibraryData,
  private val art: (Game) -> CoverArt,
  private val lastSession: (Game) -> String?,
  private val patchesOf: (Game) -> String?,
  private val actions: GameActions,
  private val onOpenGame: (Game, String?) -> Unit,
  private val activeProfile: State<String>,
) {
  @Composable
  operator fun invoke(game: Game) {
    // Open passes a null destination and settings passes "settings", so both buttons share one
    // handler.
    LibraryDetailPanel(
      game = game,
      data = data,
      art = art(game),
      lastPlayed = lastSession(game),
      patches = patchesOf(game),
      signsIn = activeProfile.value.ifEmpty { null },
      onPlay = remember(actions, game) { { actions.play(game) } },
      onOpen = remember(onOpenGame, game) { { onOpenGame(game, null) } },
      onFavorite = remember(actions, game) { { actions.toggleFavorite(game) } },
      onAllSettings = remember(game, onOpenGame) { { onOpenGame(game, "settings") } },
      busy = actions.preparing,
      // The quick game settings need the per-game settings view model, which is not in the build
      // yet; without them the panel shows no quick-game section.
      notices = null,
    )
  }
}
