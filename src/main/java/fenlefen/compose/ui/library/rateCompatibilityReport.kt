/*
 * Records the user's own compatibility rating for a title, tagging it with the GPU and driver of
 * the title's latest session run, and returns the saved report or the failure.
 */
package fenlefen.compose.ui.library

import android.util.Log
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.compatibility.TitleCompatibility
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.data.Game
import fenlefen.compose.sessions.SessionRuns

/** Save an own compatibility report, tagged with the driver of the title's last run. */
internal suspend fun rateCompatibilityReport(
    title: String,
    model: GameLibraryViewModel,
    status: CompatStatus,
    note: String,
    game: Game,
): Result<TitleCompatibility> {
    // Exceptions from reading runs or saving the report end up in the Result instead of being
    // thrown.
    val result = runCatching {
        // A null run leaves the driver null, and the GPU falls back to the device name.
        val run = SessionRuns.store().lastRun(title)
        // Prefer the GPU recorded for the last run, then the current device.
        val gpu = run?.driver?.gpu?.takeUnless(String::isBlank) ?: EmulatorRuntime.gpuDeviceName ?: "unknown GPU"
        model.compatibilityStore.report(
            title = title,
            status = status,
            note = note,
            appVersion = fenlefen.compose.updater.releaseVersion.orEmpty(),
            gpuDevice = gpu,
            driver = run?.driver,
            mediaId = game.mediaId, discNumber = game.discNumber,
        )
    }
    // The failure is only logged here, and the caller still gets the same Result.
    result.exceptionOrNull()?.let { Log.w("GameLibrary", "Saving the compatibility report failed", it) }
    return result
}
