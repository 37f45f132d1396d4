/*
 * Builds the content shown inside the library screen's pull-to-refresh box. When invoked with a
 * box scope, a composer and change flags, it either skips or assembles the callbacks the touch
 * library layout needs and calls LibraryTouch with them. Each callback is cached in its own
 * replace group, keyed on the state or instance it captures, so LibraryTouch gets the same lambda
 * instances across recompositions until a key changes. Header and per-game row content are passed
 * as remembered composable lambdas built from constructor values. All shared state lives in the
 * State objects handed to the constructor.
 */
package fenlefen.compose.ui.library

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import fenlefen.compose.data.Game
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.ui.design.XdArea

// Content of the pull-to-refresh box on the game library screen.
class GameLibraryScreenPullToRefreshContent(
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
  private val gameSettings: (String, Composer, Int) -> GameSettingsViewModel,
  private val pinnedState: MutableState<List<String>>,
) : Function3<BoxScope, Composer, Int, Unit> {
  /**
   * Replace groups must open and close in the same order on every run, because each
   * rememberedValue call reads the next slot of the current group. Reordering them, or skipping
   * one conditionally, would hand one callback's cached value to another.
   */
  override operator fun invoke(pullToRefreshBox: BoxScope, composer: Composer, changed: Int) {
    sourceInformation(composer, "C347@18207L22,347@18238L14,348@18283L54,348@18339L18,349@18389L28,349@18433L24,349@18472L23,350@18526L19,351@18600L82,352@18713L635,346@18159L1313:GameLibraryScreen.kt#dcoro0")
    // Skip only when nothing changed and the composer allows skipping.
    if ((changed and 0b0001_0001) != 0b0001_0000 || !composer.skipping) {
      // Worked case for the skip test above: changed = 0b1_0000 masks to 0b1_0000, so the body is
      // skipped if the composer is skipping; changed = 0b1_0001 or 0 masks to something else, so
      // the body always runs.
      if (isTraceInProgress()) {
        traceEventStart(-1368787430, changed, -1, "fenlefen.compose.ui.library.GameLibraryScreen.<anonymous> (GameLibraryScreen.kt:346)")
      }
      val data = data
      val filter = filter
      val onFilterChange: (LibraryFilter) -> Unit
      // Rebuilt only when filterKeyState is a different state object or the slot is still empty;
      // the lambda writes only the chosen filter's key into filterKeyState.
      composer.startReplaceGroup(274517868)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      val filterKeyChanged = composer.changed(filterKeyState)
      var rememberedFilterChange: Any? = composer.rememberedValue()
      if (filterKeyChanged || rememberedFilterChange == Composer.Empty) {
        val value: Function1<LibraryFilter, Unit> = { setFilterKey(filterKeyState, it.key) }
        composer.updateRememberedValue(value)
        rememberedFilterChange = value
      }
      onFilterChange = rememberedFilterChange as Function1<LibraryFilter, Unit>
      composer.endReplaceGroup()
      // The query and the density are read here as plain values for LibraryTouch; their setters
      // write back into the same state objects.
      val query = queryValue(queryState)
      val onQueryChange: (String) -> Unit
      composer.startReplaceGroup(274518852)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      val queryChanged = composer.changed(queryState)
      var rememberedQueryChange: Any? = composer.rememberedValue()
      if (queryChanged || rememberedQueryChange == Composer.Empty) {
        val value: Function1<String, Unit> = { setQuery(queryState, it) }
        composer.updateRememberedValue(value)
        rememberedQueryChange = value
      }
      onQueryChange = rememberedQueryChange as Function1<String, Unit>
      composer.endReplaceGroup()
      val density = densityValue(densityState)
      val onDensity: (CoverDensity) -> Unit
      composer.startReplaceGroup(274520332)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      // changedInstance compares by identity, so a new Context object rebuilds the density
      // callback even if it would compare equal.
      val contextChanged = composer.changedInstance(context)
      var rememberedDensity: Any? = composer.rememberedValue()
      if (contextChanged || rememberedDensity == Composer.Empty) {
        val value: Function1<CoverDensity, Unit> = { writeDensity(context, densityState, it) }
        composer.updateRememberedValue(value)
        rememberedDensity = value
      }
      onDensity = rememberedDensity as Function1<CoverDensity, Unit>
      composer.endReplaceGroup()
      val onOpenInfo: (Game) -> Unit
      composer.startReplaceGroup(274522088)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      val viewModelChanged = composer.changedInstance(viewModel)
      var rememberedOpenInfo: Any? = composer.rememberedValue()
      if (viewModelChanged || rememberedOpenInfo == Composer.Empty) {
        // The view model's openInfo is what LibraryTouch receives as its onOpenGame parameter.
        val value: Function1<Game, Unit> = { viewModel.openInfo(it) }
        composer.updateRememberedValue(value)
        rememberedOpenInfo = value
      }
      onOpenInfo = rememberedOpenInfo as Function1<Game, Unit>
      composer.endReplaceGroup()
      val selected = selected
      val onSelect: (Game) -> Unit
      composer.startReplaceGroup(274523698)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      val selectedIdChanged = composer.changed(selectedIdState)
      var rememberedSelect: Any? = composer.rememberedValue()
      if (selectedIdChanged || rememberedSelect == Composer.Empty) {
        // Only the game's stableId is stored, in selectedIdState; the selected Game passed down
        // comes from the constructor value.
        val value: Function1<Game, Unit> = { g -> setSelectedId(selectedIdState, g.stableId) }
        composer.updateRememberedValue(value)
        rememberedSelect = value
      }
      onSelect = rememberedSelect as Function1<Game, Unit>
      composer.endReplaceGroup()
      val art = art
      val onInfo: (Game) -> Unit
      composer.startReplaceGroup(274525102)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      // changed compares by equality, so an equal onOpenGame keeps the cached lambda; the lambda
      // opens the game with null as the second argument and is passed as onInfo.
      val openGameChanged = composer.changed(onOpenGame)
      val openGame = onOpenGame
      var rememberedInfo: Any? = composer.rememberedValue()
      if (openGameChanged || rememberedInfo == Composer.Empty) {
        val value: Function1<Game, Unit> = { g -> openGame(g, null) }
        composer.updateRememberedValue(value)
        rememberedInfo = value
      }
      onInfo = rememberedInfo as Function1<Game, Unit>
      composer.endReplaceGroup()
      val actions = actions
      val onMoreActions: (Game) -> Unit
      composer.startReplaceGroup(274526349)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      // Keyed by equality on actions; the cached lambda calls onLayout and is passed as
      // onMoreActions.
      val actionsChanged = composer.changed(actions)
      val gameActions = actions
      var rememberedMoreActions: Any? = composer.rememberedValue()
      if (actionsChanged || rememberedMoreActions == Composer.Empty) {
        val value: Function1<Game, Unit> = { g -> gameActions.onLayout(g) }
        composer.updateRememberedValue(value)
        rememberedMoreActions = value
      }
      onMoreActions = rememberedMoreActions as Function1<Game, Unit>
      composer.endReplaceGroup()
      val onMenuOpen: () -> Unit
      composer.startReplaceGroup(274528073)
      sourceInformation(composer, "CC(remember):GameLibraryScreen.kt#9igjgp")
      var rememberedMenuOpen: Any? = composer.rememberedValue()
      // No key is checked, so the lambda is built on first composition and reused while this group
      // stays in the composition; it only ever sets menuOpenState to true.
      if (rememberedMenuOpen == Composer.Empty) {
        val value: () -> Unit = { setMenuOpen(menuOpenState, true) }
        composer.updateRememberedValue(value)
        rememberedMenuOpen = value
      }
      onMenuOpen = rememberedMenuOpen as () -> Unit
      composer.endReplaceGroup()
      // Header and item are wrapped so one lambda instance per key survives recomposition while
      // its body is refreshed with the new content object. Item is built from the constructor
      // properties, not the local copies. The variant is COLLECTIONS for a Collection filter and
      // GAMES for any other filter.
      LibraryTouch(
        data = data,
        filter = filter,
        onFilterChange = onFilterChange,
        query = query,
        onQueryChange = onQueryChange,
        density = density,
        onDensity = onDensity,
        onOpenGame = onOpenInfo,
        selected = selected,
        onSelect = onSelect,
        art = art,
        onInfo = onInfo,
        onMoreActions = onMoreActions,
        onMenuOpen = onMenuOpen,
        gridState = gridState,
        header = rememberComposableLambda(
          -2018337395,
          true,
          GameLibraryScreenHeaderContent(loaded, viewModel, openFolders, missingOpenState, missingState),
          composer,
          54
        ) as (Composer, Int) -> Unit,
        item = rememberComposableLambda(
          -965521638,
          true,
          GameLibraryScreenGameRowContent(
            this.data,
            this.art,
            lastSession,
            patchesOf,
            this.actions,
            onOpenGame,
            activeProfileState,
            gameSettings,
            pinnedState
          ),
          composer,
          54
        ) as (Game, Composer, Int) -> Unit,
        variant = when (filter) {
          is LibraryFilter.Collection -> XdArea.COLLECTIONS
          else -> XdArea.GAMES
        },
        // Composer, changed flags and default mask of LibraryTouch.
        composer,
        0,
        1772544,
        0
      )
      // Closes the trace event only if tracing is still in progress at this point.
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing changed, so the previously composed content of this group is kept as it is.
      composer.skipToGroupEnd()
    }
  }

  /**
   * Updates the in-memory state first, so the UI sees the new density, then persists the choice
   * through CoverDensityStore.
   */
  private fun writeDensity(context: Context, state: MutableState<CoverDensity>, it: CoverDensity) {
    setDensity(state, it)
    CoverDensityStore.write(context, it)
  }
}
