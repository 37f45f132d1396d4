/*
 * Collects window layout info for this activity until the coroutine is cancelled, feeding every
 * update to WatchFoldCollector.
 */
package fenlefen.compose

import android.util.Log
import androidx.window.layout.WindowInfoTracker
import java.util.concurrent.CancellationException

internal suspend fun EmulatorHostActivity.watchFoldState() {
    try {
        WindowInfoTracker.getOrCreate(this)
            .windowLayoutInfo(this)
            .collect(WatchFoldCollector(this))
    } catch (e: Exception) {
        // Cancellation is rethrown so that stopping the collecting coroutine still works.
        if (e is CancellationException) throw e
        // Any other failure is only logged; the fold state stays as it was.
        Log.w("EmuHost", "The fold state is unavailable", e)
    }
}
