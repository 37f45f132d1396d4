/*
 * Builds the content manager's list state: it loads the emulator, recovers the trash under storage
 * access, lists DLC and update packages per title, then merges them with the trash, sorted
 * newest-first by its comparator, into Loaded, or returns Error on any failure.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.ui.content.ContentManagerViewModel.GameContent
import fenlefen.compose.ui.content.ContentManagerViewModel.ListState

suspend fun ContentManagerViewModel.refreshListState(): ListState {
        EmulatorRuntime.ensureLoaded()
        val emulator = EmulatorRuntime.emulator
        // Without an emulator there is nothing to list, so storage is never touched.
        if (emulator == null) return ListState.Error(appContext.getString(R.string.pf_no_emulator))

        // Recovery failures are swallowed so they never block listing.
        runCatching {
            StorageAccess.acquire().use { trash.recover(it) }
        }

        val contentRoot = ContentPaths.contentRoot()
        val contentRootPath = contentRoot.absolutePath
        try {
            // A set titleId narrows listing to that one title, uppercased, instead of every title
            // with content.
            val titleIds = titleId?.let { listOf(it.uppercase()) }
                ?: ContentCatalog.titlesWithContent(contentRoot)

            // A null from list_content aborts the whole refresh through a non-local return;
            // all-titles views drop games with zero packages.
            val games = titleIds.map { tid ->
                // Content type 2 holds DLC, 720896 holds title updates.
                val dlcRaw = emulator.list_content(contentRootPath, tid, 2)
                    ?: return ListState.Error(appContext.getString(R.string.cm_read_failed))
                val updatesRaw = emulator.list_content(contentRootPath, tid, 720896)
                    ?: return ListState.Error(appContext.getString(R.string.cm_read_failed))
                GameContent(
                    titleId = tid,
                    dlc = toEntries(dlcRaw, 2, tid),
                    updates = toEntries(updatesRaw, 720896, tid),
                )
            }.filter { titleId != null || it.packages > 0 }

            val trashedRaw = runCatching { trash.list() }.getOrDefault(emptyList())
            val trashed = trashedRaw.sortedWith(DeletedAtDescending)

            // Trash shown is filtered case-insensitively by titleId, but trashUsed sums every
            // trashed entry.
            return ListState.Loaded(
                dlc = games.flatMap { it.dlc },
                updates = games.flatMap { it.updates },
                trashed = if (titleId == null) trashed else trashed.filter { it.titleId.equals(titleId, true) },
                trashUsed = trashed.sumOf { it.bytes },
                trashQuota = trash.quotaBytes,
                allGames = games,
            )
        } catch (e: RuntimeException) {
            // Only RuntimeException becomes Error, preferring its own message.
            return ListState.Error(e.message ?: appContext.getString(R.string.cm_read_failed))
        }
    }
