/*
 * Builds the per-game content screen from a back-stack entry: the title id selects a per-game
 * content manager view model, the library snapshot supplies header art and a name lookup for patch
 * links, and the entry's name argument becomes the displayed game name. The same upper-cased id is
 * used both for the library lookup and as the screen's title id.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.content.ContentLinks
import fenlefen.compose.ui.content.ContentManagerViewModel
import fenlefen.compose.ui.content.ContentScreen

/**
 * `content_manager/{titleId}` — per-game content screen. Looks up the game in the library by
 * its upper-cased title id to supply the header art, and hands everything to [ContentScreen].
 */
internal class AppNavHostGameContentManagerContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    @Suppress("LongMethod")
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The early return comes before any view model or library lookup, so a missing title id
        // builds nothing.
        val titleId = backStackEntry.arguments?.getString("titleId") ?: return
        val backArgs = backStackEntry.arguments
        // The displayed name comes from the route argument, not from the library entry, and is
        // empty when absent.
        val v = backArgs?.getString("name").orEmpty()
        val mgrVm: ContentManagerViewModel =
            viewModel(factory = container.gameContentManagerViewModelFactory(titleId))
        val lib = libraryGames(nav, backStackEntry, container)
        val back = backOnce(backStackEntry, nav)
        // For example, a route id of "ab12" becomes "AB12" for both the lookup key and the screen.
        val decodedId = titleId.uppercase()
        val game = lib.byTitle[decodedId]
        // Art is null when the game isn't in the library, so the screen gets no icon rather than
        // failing.
        val gameArt = game?.let { lib.art(it) }
        // remember(lib) keeps one lambda instance until the library snapshot changes. The lookup
        // uses the id exactly as passed, without upper-casing it.
        val nameFor =
            remember(lib) {
                { id: String -> lib.byTitle[id]?.name }
            }
        val links = ContentLinks(patchesFor = nameFor)
        ContentScreen(
            mgrVm = mgrVm,
            onBack = back,
            titleId = decodedId,
            gameName = v,
            gameIcon = gameArt,
            links = links,
        )
    }
}
