/*
 * Recovers a failing favorites flow by logging a warning and emitting an empty set, so collectors
 * keep receiving values.
 */
package fenlefen.compose.ui.library

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same contract for the favorites flow: log, emit empty.
 */
internal suspend fun FlowCollector<Set<String>>.handleFavoritesError(e: Throwable) {
    Log.w("GameLibrary", "Reading favorites failed", e)
    emit(emptySet())
}
