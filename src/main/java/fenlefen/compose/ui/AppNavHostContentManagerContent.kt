/*
 * Builds the global Content Manager screen, which has no title id. It builds both a content
 * manager and an install view model and wraps library lookups and navigation in callbacks for
 * ContentLinks. Game taps go through a navigation guard that checks this entry's lifecycle. The
 * optional section argument tells the screen which section to focus.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.content.ContentLinks
import fenlefen.compose.ui.content.ContentManagerViewModel
import fenlefen.compose.ui.content.ContentScreen
import fenlefen.compose.ui.content.InstallContentViewModel

/**
 * `content_manager` — the global Content Manager screen. Per-game entries open
 * `content_manager/{titleId}`.
 */
internal class AppNavHostContentManagerContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Global mode: no titleId.
        val mgrVm: ContentManagerViewModel =
            viewModel(factory = container.gameContentManagerViewModelFactory(null))
        // The install view model is built here too, so the global screen can install content
        // without leaving this destination.
        val installVm: InstallContentViewModel =
            viewModel(factory = container.installContentViewModelFactory())
        val lib = libraryGames(nav, backStackEntry, container)
        // Navigates only while this entry is resumed, so taps during transitions are dropped.
        val resumed =
            remember(backStackEntry, nav) {
                { route: String ->
                    if (backStackEntry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        // A navigate call made while the entry is below RESUMED is dropped, not
                        // queued.
                        nav.navigate(route)
                    }
                }
            }
        val back = backOnce(backStackEntry, nav)
        // Each lookup is remembered against the library snapshot, so its identity changes only
        // when lib does. Ids missing from the library yield null.
        val nameFor =
            remember(lib) {
                { id: String -> lib.byTitle[id]?.name }
            }
        val iconFor =
            remember(lib) {
                { id: String -> lib.byTitle[id]?.let { lib.art(it) } }
            }
        // For example, id "ab12" and name "My Game" produce "content_manager/ab12?name=My%20Game".
        // Uri.encode keeps names with spaces, '?' or '&' from breaking the route.
        val onGameClick =
            remember(resumed) {
                { id: String, name: String ->
                    resumed("content_manager/$id?name=${Uri.encode(name)}")
                }
            }
        val links =
            ContentLinks(
                patchesFor = nameFor,
                gameIconFor = iconFor,
                onGameClick = onGameClick,
            )
        // Optional `?section=` argument; an empty value means no section.
        val focus =
            backStackEntry.arguments?.getString("section")?.takeIf { it.isNotEmpty() }
        // Only the global screen passes focusedSection and installVm. The per-game screen leaves
        // them out.
        ContentScreen(
            mgrVm = mgrVm,
            onBack = back,
            links = links,
            focusedSection = focus,
            installVm = installVm,
        )
    }
}
