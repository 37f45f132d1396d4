/*
 * Writes a session's run-event log through the shared run store and swallows any failure.
 */
package fenlefen.compose

import android.util.Log

import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.SessionRuns

/**
 * Persists a session's run events to its store; a failure is logged, not rethrown.
 */
internal fun flushRunEvents(
    id: String,
    log: RunEventLog,
) {
    // runCatching also covers the store() lookup, so a failure there only logs a warning too.
    runCatching { SessionRuns.store().saveEvents(id, log) }
        .onFailure { Log.w("EmuHost", "Saving the run events failed", it) }
}
