/*
 * Starts session log capture; a failure is logged as a warning and still returned to the caller in
 * the Result.
 */
package fenlefen.compose

import android.util.Log

import fenlefen.compose.core.SessionLogs

/**
 * Starts storing engine diagnostics for this host session. Best effort as well.
 */
internal fun captureSessionLogs(): Result<Unit> {
    val saveResult = runCatching { SessionLogs.ensureCaptureRunning() }
    saveResult.exceptionOrNull()?.let {
        Log.w("EmuHost", "Session log capture failed", it)
    }
    return saveResult
}
