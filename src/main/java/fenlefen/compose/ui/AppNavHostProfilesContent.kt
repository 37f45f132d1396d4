/*
 * Shows the profiles screen with a ProfileManagerViewModel and links that resolve title ids
 * through the libraryGames lookup, for display names, box art and save-data navigation.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.ui.profile.ProfileManagerViewModel
import fenlefen.compose.ui.profile.ProfilesLinks
import fenlefen.compose.ui.profile.ProfilesScreen

internal class AppNavHostProfilesContent(
	private val container: AppContainer,
	private val nav: NavHostController
) {
	@Composable
	operator fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		val vm: ProfileManagerViewModel = viewModel(factory = container.profileManagerViewModelFactory())
		val library = libraryGames(nav, entry, container)
		ProfilesScreen(
			vm,
			backOnce(entry, nav),
			ProfilesLinks(
				onOpenSaveData = { title ->
					if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
						// Navigates only while this entry is RESUMED, so taps during a transition
						// or after navigating away are dropped; a title "ABC" named "My Game"
						// yields "saves/ABC?name=My%20Game", and an unknown title sends an empty
						// name.
						nav.navigate("saves/" + title + "?name=" + Uri.encode(library.byTitle[title]?.name ?: ""))
					}
				},
				displayName = { title -> library.byTitle[title]?.name },
				boxArt = { title -> library.byTitle[title]?.let { library.art(it) } }
			)
		)
	}
}
