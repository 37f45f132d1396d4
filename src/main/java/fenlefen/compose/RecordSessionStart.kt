/*
 * Gathers session details step by step, each step in its own runCatching. A failure logs a warning
 * and leaves that value null or empty, while the remaining steps still run.
 */
package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.core.SessionLogs
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.SessionRuns

// Stamps a session start. Writes the diagnostic session context, reads P1's
// profile, captures the module hashes and changed settings, and records the
// running title.
suspend fun CoroutineScope.recordSessionStart(
    activity: EmulatorHostActivity,
    activeRun: String?,
    activeTitle: String,
    driver: DriverIdentity,
) {
    runCatching { SessionLogs.noteTitle(activeTitle, fenlefen.compose.updater.releaseVersion.orEmpty()) }
        .onFailure { Log.w("EmuHost", "Writing diagnostic session context failed", it) }
    val playerXuid = runCatching { activity.firstPlayerXuid() }
        .onFailure { Log.w("EmuHost", "Reading P1's profile failed", it) }
        .getOrNull()
    // Unlike the other reads, a failure here is not logged and yields an empty list.
    val modulesLive = runCatching { activity.session.moduleHashes() }.getOrDefault(emptyList())
    // The changed settings are kept on the activity and also go into the
    // running record.
    val settingsAtBoot = runCatching { activity.session.changedSettings() }
        .onFailure { Log.w("EmuHost", "Reading the changed settings failed", it) }
        .getOrNull()
    // Set even when reading failed, which clears any earlier value to null.
    activity.bootChangedSettings = settingsAtBoot
    // With no active run nothing is written to the store, though the settings were still read and
    // kept.
    activeRun?.let { runId ->
        runCatching {
            SessionRuns.store().running(
                runId, activeTitle, driver, playerXuid, modulesLive, settingsAtBoot,
            )
        }.onFailure { Log.w("EmuHost", "Recording the running title failed", it) }
    }
}
