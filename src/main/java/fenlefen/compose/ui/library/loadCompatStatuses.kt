/*
 * Maps each compatibility key to its latest status, or returns an empty map if reading fails.
 */
package fenlefen.compose.ui.library

import android.util.Log
import fenlefen.compose.compatibility.CompatStatus

/** Read the latest compatibility status of each rated title. */
internal suspend fun loadCompatStatuses(model: GameLibraryViewModel): Map<String, CompatStatus> =
    runCatching {
        // mapNotNull drops titles that have no latest report.
        model.compatibilityStore.all().mapNotNull { (key, title) ->
            title.latest?.let { key to it.status }
        }.toMap()
    }
        .onFailure { Log.w("GameLibrary", "Reading compatibility results failed", it) }
        .getOrElse { emptyMap() }
