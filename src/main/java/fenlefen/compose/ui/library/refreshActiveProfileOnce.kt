/*
 * Refreshes the active profile once, logging any failure and returning it as a Result.
 */
package fenlefen.compose.ui.library

import android.util.Log

internal suspend fun refreshActiveProfileOnce(model: GameLibraryViewModel): Result<Unit> =
    runCatching { model.refreshActiveProfile() }
        .onFailure { Log.w("GameLibrary", "Reading the active profile failed", it) }
