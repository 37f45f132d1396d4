/*
 * Lays out the action buttons of an available-release card inside a FlowRow, with the verifiable
 * flag deciding which action is primary. Install and skip hand the context and release to
 * UpdateState, and install also takes the coroutine scope to run its work. The release-page and
 * later actions are plain callbacks from the caller.
 */
package fenlefen.compose.updater

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdIcons

/** Action buttons: install, release page, skip and, when given, later. */
internal class AvailableCardActions(
    private val verifiable: Boolean,
    private val state: UpdateState,
    private val context: Context,
    private val scope: CoroutineScope,
    private val release: FeedRelease,
    private val openPage: () -> Unit,
    private val onLater: (() -> Unit)?,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Unverifiable builds get no install button at all, which leaves only the page, skip and
        // later actions.
        if (verifiable) {
            // After a failed attempt the install button reads as a retry.
            XdButton(
                label =
                    stringResource(
                        if (state.failure != null) R.string.xd_up_try_again else R.string.upd_download_install,
                    ),
                onClick = { state.install(context, scope, release) },
                kind = XdButtonKind.PRIMARY,
                icon = XdIcons.download,
            )
        }
        // The release page becomes the primary action when the build can't be verified.
        XdButton(
            label = stringResource(R.string.upd_release_page),
            onClick = openPage,
            kind = if (verifiable) XdButtonKind.GHOST else XdButtonKind.PRIMARY,
        )
        // Skip is always shown, whatever the verification status.
        XdButton(stringResource(R.string.upd_skip), onClick = { state.skip(context, release) }, kind = XdButtonKind.GHOST)
        // A null onLater hides the later button entirely.
        onLater?.let {
            XdButton(
                label = stringResource(R.string.upd_later),
                onClick = it,
                kind = XdButtonKind.GHOST,
            )
        }
    }
}
