/*
 * Puts the recorded live values back, resets the session change count and refreshes key and FPS
 * settings, then toasts whether the undo was written.
 */
package fenlefen.compose

import android.widget.Toast

internal fun EmulatorHostActivity.showUndoSessionChangesResult(undone: Result<*>) {
    // The live values are reverted whether or not the undo was written.
    liveBefore.toMap().forEach { (def, value) -> restoreLive(def, value) }
    // Clearing afterwards means a later undo has nothing left to reapply.
    liveBefore.clear()
    sessionChanges.intValue = 0
    refreshGameOwnKeys()
    refreshFpsConfig()
    Toast.makeText(
        this,
        getString(
            if (undone.isSuccess) R.string.host_changes_undone
            else R.string.host_config_not_saved,
        ),
        Toast.LENGTH_SHORT,
    ).show()
}
