/*
 * Handles the save manager route: it reads the title id from the back-stack entry, builds a view
 * model for that title, and passes the screen a back action and cover art from the library.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.saves.SaveManagerScreen
import fenlefen.compose.ui.saves.SaveManagerViewModel

/** The game save manager for one title; shows nothing without a title id argument. */
@Composable
internal fun AnimatedContentScope.SaveManagerRoute(container: AppContainer, nav: NavHostController, entry: NavBackStackEntry) {
	// Returning early leaves this destination blank instead of building a view model that has no
	// title.
	val titleId = entry.arguments?.getString("titleId") ?: return
	val vm: SaveManagerViewModel = viewModel(factory = container.saveManagerViewModelFactory(titleId))
	val games = libraryGames(nav, entry, container)
	// The title id is upper-cased before the library lookup. If there is no match, the art is
	// null, and a missing name becomes an empty string.
	SaveManagerScreen(
		vm, entry.arguments?.getString("name").orEmpty(), backOnce(entry, nav),
		games.byTitle[titleId.uppercase()]?.let(games.art),
	)
}
