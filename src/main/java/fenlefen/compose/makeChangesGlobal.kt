/*
 * Runs makeGlobal on the in-game changes, logging any failure instead of throwing, then passes the
 * result to showGlobalChangeResult.
 */
package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.settings.InGameChanges

internal suspend fun EmulatorHostActivity.makeChangesGlobal(changes: InGameChanges) {
    val result = runCatching { changes.makeGlobal() }
    result.exceptionOrNull()?.let { Log.w("EmuHost", "Making this session's changes global failed", it) }
    // The Main dispatcher is used because the handler shows a toast.
    withContext(Dispatchers.Main) { showGlobalChangeResult(result) }
}
