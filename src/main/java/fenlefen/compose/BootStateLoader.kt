/*
 * Loads a title's boot-time settings one after another, each read on the IO dispatcher. Each
 * result is written back to the activity's state on the caller's context, so a slow read delays
 * every later one.
 */
package fenlefen.compose

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the per-title settings on the IO dispatcher; a failed read is logged and leaves null behind
internal suspend fun loadBootState(activity: EmulatorHostActivity, activeTitle: String) {
    val refreshCap = withContext(Dispatchers.IO) { readGuestRefreshCap(activity, activeTitle) }
    // A null cap leaves the guest refresh setting as it was.
    if (refreshCap != null) activity.runPerformance.guestRefreshCap(refreshCap)
    activity.driverAtBoot.value = withContext(Dispatchers.IO) {
        runCatching { activity.inGameConfig.driverPath(activeTitle) }
            .onFailure { Log.w("EmuHost", "Reading the driver setting failed", it) }
            .getOrNull()
    }
    // orEmpty turns a failed or null read into an empty value, so gpuLive never becomes null here.
    activity.gpuLive.value = withContext(Dispatchers.IO) {
        runCatching { activity.inGameConfig.gpuLiveValues(activeTitle) }
            .onFailure { Log.w("EmuHost", "Reading the GPU options failed", it) }
            .getOrNull()
    }.orEmpty()
    // The loading details are only read while a boot status is still set
    if (activity.bootStatus.value != null) {
        activity.loadingDetails.value = withContext(Dispatchers.IO) {
            runCatching { activity.loadingDetailsOf(activeTitle) }
                .onFailure { Log.w("EmuHost", "Reading what the game starts with failed", it) }
                .getOrNull()
        }
    }
}
