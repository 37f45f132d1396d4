/*
 * Small process-wide helpers the native core shares with the app.
 */
package fenlefen.compose

import java.io.File

object Utils {
    /** The file the emulator core writes its log to: `<filesDir>/logs/emulator.log`. */
    @JvmStatic
    fun get_log_file_path(): String =
        File(File(Application.context().filesDir, "logs").apply { mkdirs() }, "emulator.log").path
}
