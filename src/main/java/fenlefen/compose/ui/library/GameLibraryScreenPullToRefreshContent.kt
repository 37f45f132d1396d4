/*
 * Builds the content shown inside the library screen's pull-to-refresh box: it assembles the
 * callbacks the touch library layout needs and calls LibraryTouch with them. Each callback is
 * remembered, keyed on the state or instance it captures, so LibraryTouch gets the same lambda
 * instances across recompositions until a key changes. The notices and the per-game detail are
 * built from constructor values. All shared state lives in the State objects handed to the
 * constructor.
 */
package fenlefen.compose.ui.library

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdEmpty

// Content of the pull-to-refresh box on the game library screen.
internal class GameLibraryScreenPullToRefreshContent(
  private val data: LibraryData,
  private val filter: LibraryFilter,
  private val filterKeyState: MutableState<String?>,
  private val queryState: MutableState<String>,
  private val context: Context,
  private val viewModel: GameLibraryViewModel,
  private val selected: Game?,
  private val selectedIdState: MutableState<String?>,
  private val art: (Game) -> CoverArt,
  private val onOpenGame: (Game, String?) -> Unit,
  private val actions: GameActions,
  private val gridState: LazyGridState,
  private val densityState: MutableState<CoverDensity>,
  private val menuOpenState: MutableState<Boolean>,
  private val loaded: LibraryUiState.Loaded,
  private val openFolders: () -> Unit,
  private val missingOpenState: MutableState<Boolean>,
  private val missingState: State<List<MissingTitle>>,
  private val lastSession: (Game) -> String?,
  private val patchesOf: (Game) -> String?,
  private val activeProfileState: State<String>,
  private val gameSettings: (@Composable (String) -> GameSettingsViewModel)?,
  private val pinned: MutableState<List<String>>,
) {
  @Composable
  operator fun invoke(pullToRefreshBox: BoxScope) {
    // The lambda writes only the chosen filter's key into filterKeyState.
    val onFilterChange: (LibraryFilter) -> Unit = remember(filterKeyState) { { filterKeyState.value = it.key } }
    // The query and the density are read here as plain values for LibraryTouch; their setters
    // write back into the same state objects.
    val onQueryChange: (String) -> Unit = remember(queryState) { { queryState.value = it } }
    // Keyed by identity on the context, which the density is persisted through.
    val onDensity: (CoverDensity) -> Unit = remember(context) { { writeDensity(context, densityState, it) } }
    // Only the game's stableId is stored, in selectedIdState; the selected Game passed down comes
    // from the constructor value.
    val onSelect: (Game) -> Unit = remember(selectedIdState) { { g -> selectedIdState.value = g.stableId } }
    // Opens the game's page on its overview.
    val onInfo: (Game) -> Unit = remember(onOpenGame) { { g -> onOpenGame(g, null) } }
    // It only ever sets menuOpenState to true.
    val onMenuOpen: () -> Unit = remember(menuOpenState) { { menuOpenState.value = true } }
    val notices = remember(loaded, viewModel, openFolders, missingOpenState, missingState) {
      LibraryNoticesContent(loaded, viewModel, openFolders, missingOpenState, missingState)
    }
    val detail = GameDetailContent(data, art, lastSession, patchesOf, actions, onOpenGame, activeProfileState, gameSettings, pinned)
    LibraryTouch(
      data = data,
      filter = filter,
      onFilter = onFilterChange,
      query = queryState.value,
      onQuery = onQueryChange,
      density = densityState.value,
      onDensity = onDensity,
      onSort = SetSortReference(viewModel),
      game = selected,
      onSelect = onSelect,
      artOf = art,
      onOpen = onInfo,
      onFavorite = ToggleFavoriteReference(actions),
      onMenu = onMenuOpen,
      gridState = gridState,
      notices = {
        notices()
        // Nothing to show: say why, and offer to undo the search and the filter.
        if (data.shown(filter, queryState.value).isEmpty()) {
          if (data.games.isEmpty()) {
            XdEmpty(stringResource(R.string.lib_no_games))
          } else {
            XdEmpty(stringResource(R.string.lib_no_match)) { LibraryClearSearch(onQueryChange, onFilterChange) }
          }
        }
      },
      detail = { game -> detail(game) },
      // The drawer slot is COLLECTIONS for a Collection filter and GAMES for any other filter.
      area = when (filter) {
        is LibraryFilter.Collection -> XdArea.COLLECTIONS
        else -> XdArea.GAMES
      },
    )
  }

  /**
   * Updates the in-memory state first, so the UI sees the new density, then persists the choice
   * through CoverDensityStore.
   */
  private fun writeDensity(context: Context, state: MutableState<CoverDensity>, it: CoverDensity) {
    state.value = it
    CoverDensityStore.write(context, it)
  }
}
