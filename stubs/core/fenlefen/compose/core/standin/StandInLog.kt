/*
 * STAND-IN for the native emulator core (no .so, no GPU on this machine): its log. The stand-in
 * appends what it does to the file the real core logs to, Utils.get_log_file_path().
 */
package fenlefen.compose.core.standin

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import fenlefen.compose.Utils

internal object StandInLog {
    @Synchronized
    fun line(message: String) {
        runCatching {
            val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(Date())
            File(Utils.get_log_file_path()).appendText("$time [stand-in] $message\n")
        }
    }
}
