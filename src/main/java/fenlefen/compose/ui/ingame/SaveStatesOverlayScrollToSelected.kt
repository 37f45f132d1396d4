/*
 * Brings the selected save-state card into view through the requester, one frame after being
 * called.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos
import fenlefen.compose.savestate.SaveStatesUiState

internal suspend fun saveStatesOverlayScrollToSelected(state: SaveStatesUiState, requester: BringIntoViewRequester) {
    // Returns at once when there are no slots, since no card exists to show.
    if (state.slots.isEmpty()) return
    // Waits for the next frame before bringing the selected card into view.
    withFrameNanos { }
    requester.bringIntoView()
}
