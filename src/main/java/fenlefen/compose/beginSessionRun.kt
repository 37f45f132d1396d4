/*
 * Reconciles earlier run records with their fates, then opens a record for this process; any
 * failure is logged and turned into null.
 */
package fenlefen.compose

import android.os.Process
import android.util.Log

import fenlefen.compose.sessions.SessionRuns

/**
 * Records that this process has launched, after reconciling earlier runs with their recorded
 * fates. Best-effort.
 *
 * @return the record's identifier, or null if the launch is simply not recorded.
 */
internal fun beginSessionRun(activity: EmulatorHostActivity, gameUri: String): String? {
    val runCrash = runCatching {
        val store = SessionRuns.store()
        store.reconcile(SessionRuns.fates(activity.applicationContext))
        store.begin(activity.origin, gameUri, fenlefen.compose.updater.releaseVersion.orEmpty(), Process.myPid()).runId
    }
    runCrash.exceptionOrNull()?.let { throwable ->
        Log.w("EmuHost", "Session run record unavailable", throwable)
    }
    // Null covers every failure, whether from getting the store, reconciling or beginning the run.
    return runCrash.getOrNull()
}
