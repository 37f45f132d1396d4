/*
 * Runs the in-game changes' undo, logging rather than throwing any failure, then reports the
 * outcome on the main thread.
 */
package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.settings.InGameChanges

internal suspend fun EmulatorHostActivity.undoSessionChanges(changes: InGameChanges) {
    val undone = runCatching { changes.undo() }
    undone.exceptionOrNull()?.let { Log.w("EmuHost", "Undoing this session's changes failed", it) }
    // The result is shown on Main because it toasts and updates activity state.
    withContext(Dispatchers.Main) {
        showUndoSessionChangesResult(undone)
    }
}
