/*
 * Shows the diagnostics report with an optional title filter taken from the navigation arguments.
 * It also gives the screen callbacks that turn a title id into its library name and art.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.diagnostics.DiagnosticsLinks
import fenlefen.compose.ui.diagnostics.DiagnosticsScreen

/** The diagnostics report, optionally for one title. */
@Composable
internal fun AnimatedContentScope.DiagnosticsRoute(container: AppContainer, nav: NavHostController, entry: NavBackStackEntry) {
	val games = libraryGames(nav, entry, container)
	// An empty title argument becomes null, the same as no argument. The lookups in the callbacks
	// use the id exactly as given.
	DiagnosticsScreen(
		entry.arguments?.getString("title")?.takeIf(String::isNotEmpty),
		backOnce(entry, nav),
		DiagnosticsLinks(
			{ id -> games.byTitle[id]?.name },
			{ id -> games.byTitle[id]?.let(games.art) },
		),
	)
}
