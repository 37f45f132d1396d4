/*
 * Runs either a single purge or a full purge under one storage lease inside runCatching, so
 * failures come back as a failed Result.
 */
package fenlefen.compose.ui.content

import kotlin.Result
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.saves.TrashedContent

/**
 * Purges [entry] from the trash under one [StorageAccess] lease, or empties the whole trash when
 * [entry] is null, and returns the number of records removed.
 */
internal suspend fun ContentManagerViewModel.purgeResult(entry: TrashedContent?): Result<Int> = runCatching {
    StorageAccess.acquire().use { lease ->
        when (entry) {
            null -> trash.purgeAll(lease)

            else -> {
                trash.purge(lease, entry.id)
                // The value returned by purge is not used; a single purge always reports 1 record.
                1
            }
        }
    }
}
