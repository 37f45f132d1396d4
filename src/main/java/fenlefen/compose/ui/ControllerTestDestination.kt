/*
 * Hosts the controller test screen with a SettingsViewModel from the container's factory, a back
 * callback, and a keymap link that only fires while this entry is resumed.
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
import fenlefen.compose.ui.controllertest.ControllerTestScreen

/**
 * controller test 목적지.
 *
 * 설정 VM 을 넘기고, keymap 목적지로 가는 링크를 연결한다.
 */
@Composable
internal fun AnimatedContentScope.ControllerTestDestination(
    entry: NavBackStackEntry,
    nav: NavHostController,
    container: AppContainer,
) {
    // viewModel scopes the instance to the current ViewModelStoreOwner, so recomposition reuses it
    // rather than calling the factory again.
    val vm: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    // entry 가 RESUMED 상태일 때만 이동해서 전환 중 중복 navigate 를 막는다.
    val lifecycleSafeNavigate = remember(entry, nav) {
        { route: String ->
            if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Taps that arrive while the entry is below RESUMED are dropped, not queued, so
                // the user has to tap again.
                nav.navigate(route)
            }
        }
    }
    val backToMain = backOnce(entry, nav)
    // The keymap callback is remembered on lifecycleSafeNavigate, which is keyed on entry and nav,
    // so its identity stays stable across recompositions.
    ControllerTestScreen(
        onBack = backToMain,
        settingsViewModel = vm,
        onOpenKeyMap = remember(lifecycleSafeNavigate) { { lifecycleSafeNavigate("keymap") } },
    )
}
