/*
 * Handles Compose key events during capture by unwrapping them to the platform event, which
 * carries device and repeat data. Every key-down is consumed: it either dismisses capture or
 * passes its code to keyCaptureTake with the same taken array and onKey state that the window
 * callback uses.
 */
package fenlefen.compose.ui.keymap

import android.view.InputDevice
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import fenlefen.compose.ui.design.Gamepads
import android.view.KeyEvent as AndroidKeyEvent

/**
 * Handles key events in capture mode. Only key-down events are consumed:
 * Back from a non-controller device dismisses, any other key is captured.
 */
class KeyCaptureHandler(
    private val onDismiss: () -> Unit,
    private val taken: BooleanArray,
    private val currentOnKey: State<(keyCode: Int) -> Unit>,
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean = handle(ev.nativeKeyEvent)

    fun handle(ev: AndroidKeyEvent): Boolean {
        // Key-up events return false and stay unconsumed.
        if (KeyEvent(ev).type != KeyEventType.KeyDown) return false
        // Back from a controller is treated as a capturable key rather than as dismiss.
        if (ev.keyCode == AndroidKeyEvent.KEYCODE_BACK &&
            !Gamepads.isController(InputDevice.getDevice(ev.deviceId))
        ) {
            onDismiss()
        } else if (ev.repeatCount == 0) {
            // Ignore autorepeat so a held key captures once.
            keyCaptureTake(taken, currentOnKey, ev.keyCode)
        }
        return true
    }
}
