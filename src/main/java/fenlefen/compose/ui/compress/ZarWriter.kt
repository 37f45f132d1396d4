/*
 * The step that writes a ZAR image from an ISO. The ZAR format is the native core's: the core
 * provides the writer, since its Emulator extends this.
 */
package fenlefen.compose.ui.compress

import java.io.File

fun interface ZarWriter {
    /** Writes [target] from [source], reporting 0..100 to [onProgress]; returns 0 or an error code. */
    fun write(source: File, target: File, onProgress: (Int) -> Unit): Int
}
