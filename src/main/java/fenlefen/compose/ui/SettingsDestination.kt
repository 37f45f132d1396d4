/*
 * Builds the settings hub, which links to fixed routes and to the per-game settings pages of the
 * titles found in the library map.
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
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.settings.SettingsLinks
import fenlefen.compose.ui.settings.SettingsScreen

/**
 * settings 목적지는 global 설정과 다른 nav 목적지 사이의 "진입 허브" 역할을 한다.
 *
 * 게임별 링크는 title 로 라이브러리 게임을 찾아 game_settings route 를 조합한다.
 */
@Composable
internal fun AnimatedContentScope.SettingsDestination(
    entry: NavBackStackEntry,
    nav: NavHostController,
    container: AppContainer,
) {
    // The factory is the same one the controller test destination uses for the same view model
    // type.
    val vm: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    // Every title-based callback below reads from this lookup, so those callbacks are keyed on it
    // as well.
    val libraryLinks = libraryGames(nav, entry, container)
    // entry 가 RESUMED 상태일 때만 이동해서 전환 중 중복 navigate 를 막는다.
    val lifecycleSafeNavigate = remember(entry, nav) {
        { route: String ->
            if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // The RESUMED check keeps a second tap during a transition from pushing the same
                // route twice.
                nav.navigate(route)
            }
        }
    }
    // For a playtime title that is not in byTitle, let is skipped and nothing is navigated.
    // Diagnostics is opened with an empty title argument. artFor returns null for an unknown title
    // and also whenever art itself returns null. Each callback is remembered on the values it
    // captures, so it is rebuilt only when the library map or the navigate helper changes.
    SettingsScreen(
        viewModel = vm,
        onBack = backOnce(entry, nav),
        links = SettingsLinks(
            onOpenDrivers = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("drivers") } },
            onOpenGameFolders = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("game_folders") } },
            onOpenPlaytime = remember(libraryLinks, lifecycleSafeNavigate) {
                { title: String ->
                    libraryLinks.byTitle[title]?.let { game ->
                        lifecycleSafeNavigate("game_settings/$title?name=" + Uri.encode(game.name))
                    }
                }
            },
            onOpenDiagnostics = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("diagnostics?title=") } },
            onOpenBenchmark = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("benchmark") } },
            onOpenControllerTest = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("controller_test") } },
            onOpenAbout = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("about") } },
            gameNameFor = remember(libraryLinks) { { title: String -> libraryLinks.byTitle[title]?.name } },
            artFor = remember(libraryLinks) { { title: String -> libraryLinks.byTitle[title]?.let { libraryLinks.art(it) } } },
        ),
    )
}
