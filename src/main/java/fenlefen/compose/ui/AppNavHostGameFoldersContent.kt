/*
 * Shows the managed game folders screen with the same GameLibraryViewModel that the library
 * destination uses, plus the value backOnce builds from this entry.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.ManagedGameFoldersScreen

internal class AppNavHostGameFoldersContent(
	private val container: AppContainer,
	private val nav: NavHostController
) {
	/**
	 * Needs a destination routed "library" on the back stack, because getBackStackEntry throws
	 * IllegalArgumentException otherwise; the factory only runs when that entry's store has no
	 * such ViewModel yet.
	 */
	@Composable
	operator fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		// Share the library ViewModel with the library screen by scoping it to the library back-stack entry.
		val libraryEntry =
			remember(entry) { nav.getBackStackEntry("library") }

		val vm: GameLibraryViewModel = viewModel(
			viewModelStoreOwner = libraryEntry,
			factory = container.libraryViewModelFactory()
		)
		ManagedGameFoldersScreen(
			vm,
			backOnce(entry, nav)
		)
	}
}
