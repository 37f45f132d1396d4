/*
 * Runs the trash move inside runCatching. A failure to acquire the storage lease, or a failure
 * while moving, comes back as a failed Result instead of being thrown.
 */
package fenlefen.compose.ui.content

import kotlin.Result
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.saves.TrashedContent
import fenlefen.compose.ui.content.ContentManagerViewModel.ContentEntry

/**
 * Moves [entry] into the content trash under one [StorageAccess] lease and returns the outcome.
 */
internal suspend fun ContentManagerViewModel.deleteContentResult(entry: ContentEntry): Result<TrashedContent> =
    runCatching {
        // use releases the lease after the move, whether the move returns or throws.
        StorageAccess.acquire().use {
            trash.moveToTrash(it, titleOf(entry), entry.contentType, entry.pkgDir, entry.displayName)
        }
    }
