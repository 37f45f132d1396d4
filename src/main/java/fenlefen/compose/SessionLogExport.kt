/*
 * Wraps the redacted log export so that any failure is logged and turns into a null file.
 */
package fenlefen.compose

import android.util.Log
import java.io.File
import fenlefen.compose.core.SessionLogs

/** Exports the selected session's log, redacted, for sharing. Null when the
 *  export fails. */
internal suspend fun exportSessionLogs(
    activity: EmulatorHostActivity,
    selectedSession: String,
): File? = runCatching {
    SessionLogs.exportRedactedForSharing(activity.applicationContext, selectedSession)
}.onFailure {
    // Logged under the EmuHost tag, and the caller sees only null.
    Log.w("EmuHost", "Sharing diagnostics failed", it)
}.getOrNull()
