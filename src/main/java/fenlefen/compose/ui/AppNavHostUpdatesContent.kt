/*
 * Shows the update screen for a navigation destination, handing it the value backOnce builds from
 * this destination's back-stack entry and the navigation controller.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.updater.UpdateScreen

internal class AppNavHostUpdatesContent(
	private val nav: NavHostController
) {
	@Composable
	operator fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		UpdateScreen(backOnce(entry, nav))
	}
}
