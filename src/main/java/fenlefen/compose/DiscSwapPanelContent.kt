/*
 * Renders the disc-swap picker for one request. It shares the activity's panel selection index and
 * sends either a chosen path or a cancel back to the activity.
 */
package fenlefen.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fenlefen.compose.ui.disc.DiscSwapPanel

/**
 * Disc-swap picker panel body over the loading-art backdrop. The loaded disc
 * is the one in the drive, or the launched game when none is recorded.
 */
internal class DiscSwapPanelContent(
    private val request: Emulator.DiscSwapRequest,
    private val activity: EmulatorHostActivity,
) {
  @Composable
  fun Content() {
    // discInDrive is preferred; when it is null, launchedGame is passed instead so a current disc
    // can still be marked.
    DiscSwapPanel(
        request = request,
        selected = activity.panelSelectedState.intValue,
        onChoose = { path -> activity.chooseDisc(path) },
        onCancel = { activity.cancelDisc() },
        modifier = Modifier.fillMaxSize(),
        gameTitle = activity.loadingName,
        artFile = activity.loadingArt.value,
        loadedDiscPath = activity.discInDrive ?: activity.launchedGame,
    )
  }
}
