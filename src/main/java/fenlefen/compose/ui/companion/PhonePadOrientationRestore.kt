/*
 * Undoes the phone pad's screen setup when its DisposableEffect ends; it is returned as the
 * effect's result, so Compose calls dispose on leaving composition.
 */
package fenlefen.compose.ui.companion

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Clears keep-screen-on, shows the system bars again and restores the previous orientation
 * when the pad leaves composition.
 */
class PhonePadOrientationRestore(
    private val view: View,
    private val insets: WindowInsetsControllerCompat?,
    private val activity: Activity?,
    private val previousOrientation: Int,
) : DisposableEffectResult {
    /**
     * Null insets or activity skip their step, and keep-screen-on is always cleared.
     */
    override fun dispose() {
        view.keepScreenOn = false
        insets?.show(WindowInsetsCompat.Type.systemBars())
        activity?.requestedOrientation = previousOrientation
    }
}
