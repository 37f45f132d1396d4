/*
 * Shows boot progress using the activity's loading art, label and details, and offers the
 * activity's cancelBoot as the cancel action.
 */
package fenlefen.compose

import androidx.compose.runtime.Composable
import fenlefen.compose.ui.ingame.BootStatus
import fenlefen.compose.ui.ingame.GameLoadingScreen

/**
 * Boot progress screen. Cancel is offered only while the in-game menu is
 * closed and a boot status is pending.
 */
internal class GameLoadingContent(
    private val bootStatus: BootStatus,
    private val activity: EmulatorHostActivity,
    private val bootWaiter: BootStatus?,
) {
  @Composable
  fun Content() {
    // onCancel is null while the in-game menu is open or when bootWaiter is null; cancelBoot is
    // passed only when the menu is closed and a bootWaiter is present.
    GameLoadingScreen(
        status = bootStatus,
        backdropFile = activity.loadingArt.value,
        label = activity.loadingName,
        onCancel = if (!activity.menuState.value.open && bootWaiter != null) activity::cancelBoot else null,
        details = activity.loadingDetails.value,
    )
  }
}
