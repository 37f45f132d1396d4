/*
 * Wires the benchmark screen into navigation. It reads an optional title from the back-stack entry
 * and passes a back callback and a lookup from a title to the name of a library game.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.benchmark.BenchmarkLinks
import fenlefen.compose.ui.benchmark.BenchmarkScreen

/**
 * benchmark 목적지.
 *
 * route 의 title 인자가 비어 있으면 null 로 넘기고, title 로 라이브러리 게임 이름을 찾는 lookup 을 연결한다.
 */
@Composable
internal fun AnimatedContentScope.BenchmarkDestination(
    entry: NavBackStackEntry,
    nav: NavHostController,
    container: AppContainer,
) {
    val libraryLinks = libraryGames(nav, entry, container)
    val backToLibrary = backOnce(entry, nav)
    // An empty string is turned into null, so "title=" and a missing argument both give no initial
    // title, while "abc" stays "abc".
    val initialTitle = entry.arguments?.getString("title")?.takeIf { it.isNotEmpty() }
    // The name lookup is remembered on libraryLinks, so the screen keeps the same lambda until the
    // library map changes, and an unknown title yields null.
    BenchmarkScreen(
        onBack = backToLibrary,
        initialTitle = initialTitle,
        links = BenchmarkLinks(
            gameNameFor = remember(libraryLinks) { { title: String -> libraryLinks.byTitle[title]?.name } },
        ),
    )
}
