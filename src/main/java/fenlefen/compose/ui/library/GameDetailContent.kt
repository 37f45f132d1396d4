/*
 * Renders the detail panel for one game by passing LibraryDetailPanel values looked up from that
 * game through the injected functions and state, plus click callbacks that go to the shared
 * actions or to the open-game handler. Each callback is remembered, keyed on the game and its
 * dependency, so recomposing for the same game reuses the same lambda.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import fenlefen.compose.data.Game
import fenlefen.compose.settings.GameSettingsViewModel

internal class GameDetailContent(
  private val data: LibraryData,
  private val art: (Game) -> CoverArt,
  private val lastSession: (Game) -> String?,
  private val patchesOf: (Game) -> String?,
  private val actions: GameActions,
  private val onOpenGame: (Game, String?) -> Unit,
  private val activeProfile: State<String>,
  private val gameSettings: (@Composable (String) -> GameSettingsViewModel)?,
  private val pinned: MutableState<List<String>>,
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
      // Quick settings only when the game has a title id and a settings source is available;
      // pinned.value is read only when the quick settings content runs.
      notices = game.titleId?.let { titleId ->
        gameSettings?.let { settings -> @Composable { PanelQuickSettings(settings(titleId), pinned.value) } }
      },
    )
  }
}
