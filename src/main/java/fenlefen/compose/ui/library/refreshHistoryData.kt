/*
 * Builds per-title play activity from the recorded session runs and, for freshly loaded library
 * states, lists the games that have gone missing, returning both as a pair.
 */
package fenlefen.compose.ui.library

import android.util.Log
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.sessions.TitleActivity
import fenlefen.compose.sessions.lastGamePaths
import fenlefen.compose.sessions.titleActivityOf

/** Load play history and, unless the library state came from the cache, the missing games. */
internal suspend fun refreshHistoryData(
    loaded: LibraryUiState.Loaded,
    model: GameLibraryViewModel,
): Pair<Map<String, TitleActivity>, List<MissingTitle>?> {
    // If history can't be read, the result is no runs, so the missing-title check also gets no
    // last paths.
    val runs = runCatching { SessionRuns.store().runs() }
        .onFailure { Log.w("GameLibrary", "Reading play history failed", it) }
        .getOrElse { emptyList() }
    // Null means the check was skipped for a cached state, while a failed check gives an empty
    // list.
    val missing = if (loaded.cached) null else runCatching {
        model.repo.missingTitles(loaded.games, loaded.unavailableRoots, lastGamePaths(runs))
    }
        .onFailure { Log.w("GameLibrary", "Listing missing games failed", it) }
        .getOrElse { emptyList() }
    return titleActivityOf(runs).associateBy { it.titleId } to missing
}
