/*
 * Intercepts a window's generic motion events during key capture, while every other
 * Window.Callback method goes straight to the original through delegation.
 */
package fenlefen.compose.ui.keymap

import android.view.MotionEvent
import android.view.Window
import androidx.compose.runtime.State

/**
 * Window callback used during key capture: generic motion events that map to a
 * trigger key are captured and consumed, everything else goes to the original
 * callback.
 */
class KeyCaptureCallback(
    private val original: Window.Callback,
    private val taken: BooleanArray,
    private val currentOnKey: State<(keyCode: Int) -> Unit>,
) : Window.Callback by original {

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        val key = triggerKeyOf(event)
        // A motion event recognized as a trigger is consumed by returning true, so the original
        // callback never sees it.
        if (key != null) {
            keyCaptureTake(taken, currentOnKey, key)
            return true
        }
        return original.dispatchGenericMotionEvent(event)
    }
}
