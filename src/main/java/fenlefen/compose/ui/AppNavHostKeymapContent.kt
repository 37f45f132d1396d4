/*
 * Shows the keymap editor for one back stack entry. KeymapScreen gets a KeymapViewModel from the
 * container's factory and the back callback from backOnce, and this screen does no other
 * navigation.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.keymap.KeymapScreen
import fenlefen.compose.ui.keymap.KeymapViewModel

/** The keymap editor. */
internal class AppNavHostKeymapContent(
  private val container: AppContainer,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val model: KeymapViewModel = viewModel(factory = container.keymapViewModelFactory())
    KeymapScreen(model, backOnce(entry, nav))
  }
}
