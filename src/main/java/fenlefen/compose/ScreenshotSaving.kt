package fenlefen.compose

import android.graphics.Bitmap
import android.util.Log

/**
 * Saves the capture bitmap and reports whether it worked; a failure is logged with its cause.
 */
fun EmulatorHostActivity.saveScreenshotLogged(bitmap: Bitmap): Boolean =
    runCatching { saveScreenshot(bitmap) }
        .onFailure { Log.w("EmuHost", "Saving the screenshot failed", it) }
        .isSuccess
