/*
 * Asks the session to prepare game storage and shows a toast whenever it reports waiting. Any
 * failure other than cancellation becomes an Unavailable result marked FAILED.
 */
package fenlefen.compose

import android.util.Log

import androidx.lifecycle.lifecycleScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import fenlefen.compose.core.EmulatorSession

internal suspend fun prepareGameStorage(
    activity: EmulatorHostActivity,
): EmulatorSession.StorageResult =
    runCatching {
        activity.session.prepareStorage(
            onWaiting = {
                activity.lifecycleScope.launch {
                    // The toast is launched in the activity's lifecycleScope, so it is dropped
                    // once that scope is cancelled.
                    showStorageWaitingToast(activity)
                }
            },
        )
    }.getOrElse { failure ->
        if (failure is CancellationException) throw failure
        Log.e("EmuHost", "Preparing game storage failed", failure)
        EmulatorSession.StorageResult.Unavailable(
            reason = EmulatorSession.StorageResult.Unavailable.Reason.FAILED,
            message = failure.message ?: failure.javaClass.simpleName,
            rendered = "Game data could not be prepared: ${failure.message ?: failure.javaClass.simpleName}",
        )
    }
