/*
 * Waits for pointer events in an endless loop that ends only on cancellation.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.saveStateBusyOverlayAwaitPointer() {
    while (true) {
        awaitPointerEvent()
    }
}
