/*
 * Restores one trashed entry by id while storage access is held, returning failure as a Result
 * instead of throwing.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.core.StorageAccess
import fenlefen.compose.saves.TrashedContent

suspend fun ContentManagerViewModel.restoreResult(entry: TrashedContent): Result<TrashedContent> = runCatching {
        StorageAccess.acquire().use { trash.restore(it, entry.id) }
    }
