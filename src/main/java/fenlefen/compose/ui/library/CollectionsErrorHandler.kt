/*
 * Recovers a failing collections flow from its catch operator: the error is logged as a warning
 * and collectors receive an empty list instead.
 */
package fenlefen.compose.ui.library

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import fenlefen.compose.data.GameCollection

/**
 * The collections-flow catch: logs the error and emits an empty list.
 */
internal suspend fun FlowCollector<List<GameCollection>>.handleCollectionsError(e: Throwable) {
    Log.w("GameLibrary", "Reading collections failed", e)
    emit(emptyList())
}
