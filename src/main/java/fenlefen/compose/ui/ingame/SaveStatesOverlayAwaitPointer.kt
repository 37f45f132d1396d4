/*
 * Loops on awaitPointerEvent without a break, so only cancellation ends this coroutine.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.saveStatesOverlayAwaitPointer() {
    while (true) {
        awaitPointerEvent()
    }
}
