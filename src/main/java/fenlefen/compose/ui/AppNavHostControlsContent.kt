/*
 * Builds the Controls screen. It gets the settings and keymap view models from the container's
 * factories and gives ControlsScreen a back callback plus four link callbacks. Each link sends a
 * fixed route through onNavigate, so all four share the resumed-only check. ControlsLinks takes
 * them by position, in the order keymap, gamepad editor, controller test, phone controller.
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
import fenlefen.compose.ui.controls.ControlsLinks
import fenlefen.compose.ui.controls.ControlsScreen
import fenlefen.compose.ui.keymap.KeymapViewModel

/** The Controls screen, with links to the keymap, gamepad editor, controller test and phone controller. */
internal class AppNavHostControlsContent(
  private val container: AppContainer,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // viewModel returns the instance held by the current ViewModelStoreOwner and uses the factory
    // only when none exists yet.
    val model: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    val keymap: KeymapViewModel = viewModel(factory = container.keymapViewModelFactory())
    // Only navigate while this entry is resumed, so repeated taps during transitions are ignored.
    val onNavigate: (String) -> Unit = remember(entry, nav) {
      { route ->
        if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
          nav.navigate(route)
        }
      }
    }
    val onBack = backOnce(entry, nav)
    // Remembered against onNavigate, which only changes with entry or nav, so the four link
    // lambdas keep the same instances across recompositions of this entry.
    val openKeymap = remember(onNavigate) { { onNavigate("keymap") } }
    val openGamepadEditor = remember(onNavigate) { { onNavigate("gamepad_editor") } }
    val openControllerTest = remember(onNavigate) { { onNavigate("controller_test") } }
    val openPhoneController = remember(onNavigate) { { onNavigate("phone_controller") } }
    ControlsScreen(
      model,
      keymap,
      onBack,
      ControlsLinks(openKeymap, openGamepadEditor, openControllerTest, openPhoneController),
    )
  }
}
