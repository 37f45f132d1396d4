/*
 * Renders the guest keyboard panel for one keyboard request. It pulls the title, backdrop art and
 * grid layout from the activity, and routes accept and deny back to it.
 */
package fenlefen.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fenlefen.compose.ui.keyboard.GuestKeyboardPanel

/**
 * Guest-keyboard panel body over the loading-art backdrop. Grid changes are
 * stored on the activity; accept hands the entered text to
 * [EmulatorHostActivity.acceptKeyboard], deny calls
 * [EmulatorHostActivity.cancelKeyboard].
 */
internal class KeyboardPanelContent(
    private val request: Emulator.KeyboardRequest,
    private val activity: EmulatorHostActivity,
) {
  @Composable
  fun Content() {
    // The grid is read from and written back to activity.keyboardGrid, so the layout choice is
    // kept on the activity rather than inside this panel.
    GuestKeyboardPanel(
        request = request,
        keyboardGrid = activity.keyboardGrid.value,
        onGridChange = { activity.keyboardGrid.value = it },
        onAccept = { text -> activity.acceptKeyboard(text) },
        onDeny = { activity.cancelKeyboard() },
        modifier = Modifier.fillMaxSize(),
        gameTitle = activity.loadingName,
        artFile = activity.loadingArt.value,
    )
  }
}
