/*
 * Reads the session's module hashes, then writes a heartbeat for the given run to the session-runs
 * store.
 */
package fenlefen.compose

import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.RunPerformance
import fenlefen.compose.sessions.SessionRuns

// Records a heartbeat for the active run together with the loaded module
// hashes. Failures are ignored.
suspend fun CoroutineScope.recordHeartbeat(
    activity: EmulatorHostActivity,
    activeRun: String,
    summary: RunPerformance,
    driver: DriverIdentity,
) {
    // A failed read becomes an empty list, so the heartbeat is still written.
    val modulesLive = runCatching { activity.session.moduleHashes() }.getOrDefault(emptyList())
    runCatching {
        SessionRuns.store().heartbeat(activeRun, summary, driver, modulesLive)
    }
}
