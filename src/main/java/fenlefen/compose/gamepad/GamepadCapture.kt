/*
 * Shares one replaceable input-event callback; assigning a new one replaces the previous, and null
 * means none.
 */
package fenlefen.compose.gamepad

import android.view.InputEvent

/**
 * Single-slot hook that producers install to receive input events.
 */
object GamepadCapture {
    @Volatile
    var listener: ((InputEvent) -> Boolean)? = null
}
