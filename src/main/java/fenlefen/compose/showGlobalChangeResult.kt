/*
 * Reports the outcome of making session changes global, resetting session tracking only when it
 * succeeded.
 */
package fenlefen.compose

import android.widget.Toast

internal fun EmulatorHostActivity.showGlobalChangeResult(made: Result<Any?>) {
    if (made.isSuccess) {
        liveBefore.clear()
        liveNow.clear()
        sessionChanges.intValue = 0
    }
    // Keys and FPS settings are reloaded whether or not saving succeeded.
    refreshGameOwnKeys()
    refreshFpsConfig()
    Toast.makeText(
        this,
        getString(
            if (made.isSuccess) R.string.host_changes_global
            else R.string.host_config_not_saved
        ),
        Toast.LENGTH_SHORT,
    ).show()
}
