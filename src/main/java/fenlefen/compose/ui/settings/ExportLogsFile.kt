package fenlefen.compose.ui.settings

import android.os.Environment
import java.io.File

import fenlefen.compose.core.SessionLogs

/**
 * Exports the session logs into Downloads and returns the resulting `File`, or null when
 * there are none or the export fails.
 */
internal fun exportLogsFile(): File? = runCatching {
    SessionLogs.exportAll(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
}.getOrNull()
