/*
 * Moves a profile to the trash under a storage lease and, if it was the active one, clears the
 * active XUID while the lease is still held.
 */
package fenlefen.compose.ui.profile

import java.util.concurrent.CancellationException
import fenlefen.compose.R
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.ui.profile.ProfileManagerViewModel.OpState

/**
 * Moves a profile to the trash and clears the active profile if it was the one removed.
 */
internal suspend fun ProfileManagerViewModel.deleteProfileOp(xuid: String): OpState = try {
    StorageAccess.acquire().use { lease: ContentLease ->
        profileTrash.moveToTrash(lease, xuid)
        // Ignores case because createProfileOp stores the active XUID uppercase.
        if (activeXuid().equals(xuid, ignoreCase = true)) {
            // An empty string is written to clear the active profile.
            writeActiveXuid("")
        }
    }
    // Done is built only after the lease has closed without error.
    OpState.Done(appContext.getString(R.string.pf_trashed))
} catch (c: CancellationException) {
    throw c
} catch (e: Exception) {
    OpState.Failed(reason(appContext.getString(R.string.pf_trash_failed), e))
}
