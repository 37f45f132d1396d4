/*
 * Permanently removes one trash entry under a storage lease and maps the outcome to Done or Failed
 * through runCatching and fold.
 */
package fenlefen.compose.ui.profile

import fenlefen.compose.R
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.ui.profile.ProfileManagerViewModel.OpState

/** Purges one trash entry. */
internal suspend fun ProfileManagerViewModel.purgeProfileOp(trashId: String): OpState =
    runCatching {
        // The lease is closed before the result is folded into a state.
        StorageAccess.acquire().use { lease: ContentLease ->
            profileTrash.purge(lease, trashId)
        }
    }.fold(
        onSuccess = { OpState.Done(appContext.getString(R.string.pf_purged)) },
        onFailure = { OpState.Failed(reason(appContext.getString(R.string.pf_purge_failed), it)) },
    )
