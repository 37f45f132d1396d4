/*
 * Adds a small Restore button and a Purge button to a row for one trashed profile, and each button
 * passes that profile to the caller's handler.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.saves.TrashedProfile
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

@Composable
internal fun RowScope.TrashRowActions(
    onRestore: (TrashedProfile) -> Unit,
    profile: TrashedProfile,
    onPurge: (TrashedProfile) -> Unit,
) {
    val restoreText = stringResource(R.string.prof_restore)
    // Each click lambda binds the profile to its handler and is rebuilt only when one of them
    // changes.
    val restore = remember(onRestore, profile) { { onRestore(profile) } }
    XdButton(restoreText, restore, size = XdButtonSize.SM)
    val purgeText = stringResource(R.string.pf_purge)
    val purge = remember(onPurge, profile) { { onPurge(profile) } }
    // Purge uses the ghost kind, so it looks different from Restore, which keeps the default kind.
    XdButton(purgeText, purge, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
}
