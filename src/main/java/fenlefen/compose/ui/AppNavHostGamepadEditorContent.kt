/*
 * Shows the gamepad editor with a GamepadController and the value backOnce builds from this entry.
 */
package fenlefen.compose.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadEditorScreen

internal class AppNavHostGamepadEditorContent(
	private val nav: NavHostController
) {
	@Composable
	operator fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		val context = LocalContext.current
		// Remembered without keys, so one controller lives as long as this destination stays
		// composed; it gets the application context rather than the current one.
		val controller = remember { GamepadController(context.applicationContext) }
		GamepadEditorScreen(controller, backOnce(entry, nav))
	}
}
