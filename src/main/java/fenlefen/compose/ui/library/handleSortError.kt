/*
 * Fits Flow.catch: it logs the failure and emits NAME_ASC so collectors still get a sort.
 */
package fenlefen.compose.ui.library

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

/**
 * An unreadable sort preference falls back to NAME_ASC, as on a first run.
 * The failure is logged.
 */
internal suspend fun FlowCollector<LibrarySort>.handleSortError(e: Throwable) {
    Log.w("GameLibrary", "Reading library sort failed", e)
    emit(LibrarySort.NAME_ASC)
}
