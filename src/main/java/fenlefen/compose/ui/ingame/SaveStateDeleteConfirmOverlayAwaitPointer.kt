/*
 * Keeps awaiting pointer events forever, with no exit from the loop except cancellation.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.saveStateDeleteConfirmOverlayAwaitPointer() {
    while (true) {
        awaitPointerEvent()
    }
}
