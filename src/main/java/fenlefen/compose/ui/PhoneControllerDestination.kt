/*
 * Shows the phone controller screen with its own view model and a close action that steps back
 * once.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.ui.companion.PhoneControllerScreen
import fenlefen.compose.ui.companion.PhoneControllerViewModel

/**
 * phone controller 목적지.
 *
 * destination 책임은 VM 생성과 back/close callback 연결만 담당한다.
 */
@Composable
internal fun AnimatedContentScope.PhoneControllerDestination(
    entry: NavBackStackEntry,
    nav: NavHostController,
) {
    // No factory is given, so the default factory must be able to build PhoneControllerViewModel.
    val vm: PhoneControllerViewModel = viewModel()
    // Close and back share this single callback.
    val backToMain = backOnce(entry, nav)
    PhoneControllerScreen(vm = vm, onBack = backToMain)
}
