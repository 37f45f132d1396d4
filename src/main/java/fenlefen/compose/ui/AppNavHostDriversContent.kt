/*
 * Builds the Drivers screen for one back stack entry. It gets the settings view model from the
 * container's factory and loads the library games. It then gives DriversScreen callbacks that turn
 * a game title into a display name, artwork or a settings route. Every lookup goes through
 * games.byTitle, so an unknown title gives a null name and null art, and openGame does nothing for
 * it.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.drivers.DriversScreen

/** The Drivers screen. */
internal class AppNavHostDriversContent(
  private val container: AppContainer,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val model: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    val games = libraryGames(nav, entry, container)
    // Only navigate while this entry is resumed, so repeated taps during transitions are ignored.
    val onNavigate: (String) -> Unit = remember(entry, nav) {
      { route ->
        if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
          nav.navigate(route)
        }
      }
    }
    val onBack = backOnce(entry, nav)
    // Keyed on games and onNavigate, so a new games value rebuilds the lookup. The route comes
    // from gameRoute with the "settings" section.
    val openGame: (String) -> Unit = remember(games, onNavigate) {
      {
        title ->
        games.byTitle[title]?.let { onNavigate(gameRoute(it, "settings")) }
      }
    }
    val gameName: (String) -> String? = remember(games) { { title -> games.byTitle[title]?.name } }
    val gameArt: (String) -> Any? =
      remember(games) { { title -> games.byTitle[title]?.let { games.art(it) } } }
    DriversScreen(model, onBack, openGame, gameName, gameArt)
  }
}
