/*
 * Keeps all in-game changes on the caller's dispatcher, then switches to Dispatchers.Main to
 * refresh the active game's own keys.
 */
package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.settings.InGameChanges

/** Keeps all of the session's changes, then refreshes the game's own keys on
 *  the main thread. */
internal suspend fun keepSessionChanges(changes: InGameChanges, activity: EmulatorHostActivity) {
    runCatching { changes.keepAll() }.onFailure {
        // A failure is logged but doesn't stop the refresh below.
        Log.w("EmuHost", "Keeping this session's changes failed", it)
    }
    // Runs even when keepAll failed, because that failure is caught above.
    withContext(Dispatchers.Main) { activity.refreshGameOwnKeys() }
}
