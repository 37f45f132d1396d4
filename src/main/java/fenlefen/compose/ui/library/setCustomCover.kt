/*
 * Decodes the chosen image, saves it in the cover store under the normalized title id, then bumps
 * the cover revision so observers redecode. Any error becomes a failed Result, but cancellation is
 * rethrown.
 */
package fenlefen.compose.ui.library

import android.net.Uri
import android.util.Log

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

import fenlefen.compose.R
import fenlefen.compose.data.CoverStore
import fenlefen.compose.data.Game

/**
 * Sets (or replaces) the user's own cover for this game, stored under the
 * normalized title id. Returns a failed Result if the game has no title id
 * or the image can't be decoded or saved.
 */
internal suspend fun GameLibraryViewModel.setCustomCover(game: Game, image: Uri): Result<Unit> {
    return try {
        // A null key means there is no usable title id; the throw is caught below and returned as
        // a failure.
        val key = CoverStore.normalize(game.titleId)
            ?: throw IllegalArgumentException(appContext.getString(R.string.lib_no_title_id))
        covers.setCustom(key, decodeCover(image))
        _coverRevision.update { it + 1 } // force a re-decode over the file we just replaced
        Result.success(Unit)
    } catch (e: Exception) {
        // Rethrowing lets the coroutine actually stop instead of reporting a failed cover change.
        if (e is CancellationException) throw e
        Log.w("GameLibrary", "Changing the cover failed", e)
        Result.failure(e)
    }
}
