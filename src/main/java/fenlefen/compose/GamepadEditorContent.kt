/*
 * Exposes the gamepad editor screen as a callable composable, passing the activity's gamepad,
 * current title and loading name.
 */
package fenlefen.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import fenlefen.compose.gamepad.GamepadEditorScreen

// The gamepad layout editor; closing it clears the activity's editor flag
class GamepadEditorContent(private val activity: EmulatorHostActivity) {
    @Composable
    operator fun invoke() {
        // remember keyed on activity keeps one close lambda across recompositions.
        GamepadEditorScreen(
            activity.gamepad,
            remember(activity) { { activity.editorOpen.value = false } },
            true,
            activity.activeTitleState.value,
            activity.loadingName
        )
    }
}
