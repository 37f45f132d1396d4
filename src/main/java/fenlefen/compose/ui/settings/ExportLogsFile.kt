package fenlefen.compose.ui.settings

import java.io.File

import fenlefen.compose.core.SessionLogs

/**
 * Exports the session logs and returns the resulting `File`, or null when
 * the export fails.
 */
internal fun exportLogsFile(): File? = runCatching { SessionLogs.exportAll() }.getOrNull()
