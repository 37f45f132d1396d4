/*
 * Builds the About screen, which uses no view model. Updates and diagnostics open through
 * onNavigate. The assistant request writes to a Boolean state shared with whoever built this
 * class, then returns to the library route.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.ui.about.AboutScreen

/** The About screen, with the update and diagnostics links. */
internal class AppNavHostAboutContent(
  private val nav: NavHostController,
  private val assistantRequested: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Only navigate while this entry is resumed, so repeated taps during transitions are ignored.
    val onNavigate: (String) -> Unit = remember(entry, nav) {
      { route ->
        if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
          nav.navigate(route)
        }
      }
    }
    val onBack = backOnce(entry, nav)
    val openUpdates = remember(onNavigate) { { onNavigate("updates") } }
    val openDiagnostics = remember(onNavigate) { { onNavigate("diagnostics?title=") } }
    // Flags an assistant request and returns to the library.
    val requestAssistant = remember(nav) {
      {
        assistantRequested.value = true
        // Pops back to library but keeps it on the stack. The flag is set first, so it stays set
        // even when library is not on the stack and nothing pops.
        nav.popBackStack("library", inclusive = false)
        // Makes the lambda return Unit instead of popBackStack's Boolean.
        Unit
      }
    }
    AboutScreen(onBack, openUpdates, openDiagnostics, requestAssistant)
  }
}
