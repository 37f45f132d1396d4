/*
 * Saves a successfully copied screenshot on the IO dispatcher, recycles the bitmap, then toasts
 * whether saving worked; failures are also logged with the copy result code.
 */
package fenlefen.compose

import android.graphics.Bitmap
import android.util.Log
import android.view.PixelCopy
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EmulatorHostActivity.notifyScreenshotResult(result: Int, bitmap: Bitmap) {
    // The && short-circuits, so saveScreenshot runs only after a successful copy.
    val saved =
        result == PixelCopy.SUCCESS && withContext(Dispatchers.IO) { saveScreenshot(bitmap) }
    // Recycled only after saving has finished, and on every path.
    bitmap.recycle()
    if (!saved) Log.w("EmuHost", "Screenshot not taken (PixelCopy result $result)")
    Toast.makeText(
        this,
        getString(if (saved) R.string.host_screenshot_saved else R.string.host_screenshot_failed),
        Toast.LENGTH_SHORT,
    ).show()
}
