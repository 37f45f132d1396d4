/*
 * Renders the guest message-box panel for one request, with the highlighted button taken from the
 * activity's panel selection index.
 */
package fenlefen.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fenlefen.compose.ui.messagebox.GuestMessageBoxPanel

/**
 * Guest message-box panel body over the loading-art backdrop. The chosen
 * button index is passed to [EmulatorHostActivity.answerMessageBox].
 */
internal class MessageBoxPanelContent(
    private val request: Emulator.MessageBoxRequest,
    private val activity: EmulatorHostActivity,
) {
  @Composable
  fun Content() {
    // panelSelectedState is the same index the disc-swap panel reads, so either panel shows
    // whatever selection the activity currently holds.
    GuestMessageBoxPanel(
        request = request,
        selected = activity.panelSelectedState.intValue,
        onAnswer = { option -> activity.answerMessageBox(option) },
        modifier = Modifier.fillMaxSize(),
        gameTitle = activity.loadingName,
        artFile = activity.loadingArt.value,
    )
  }
}
