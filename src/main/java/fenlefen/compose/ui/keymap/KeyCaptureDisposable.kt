/*
 * Undoes the window callback swap for key capture when the Compose effect is disposed.
 */
package fenlefen.compose.ui.keymap

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

/** Restores the previous callback when capture mode exits. */
class KeyCaptureDisposable(
    private val window: Window?,
    private val original: Window.Callback?,
) : DisposableEffectResult {
    override fun dispose() {
        // Skipped when either is null.
        if (window != null && original != null) window.callback = original
    }
}
