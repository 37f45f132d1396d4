/*
 * Shows the two actions for one trashed item, a Restore button and a ghost-styled delete-for-good
 * button, each passing that same TrashedContent to its own callback.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fenlefen.compose.R
import fenlefen.compose.saves.TrashedContent
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

internal class TrashEntryActions(
    private val onRestore: (TrashedContent) -> Unit,
    private val entry: TrashedContent,
    private val busy: Boolean,
    private val onPurge: (TrashedContent) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val t = entry
        // Both buttons read the same busy flag and are disabled together while it is set, so
        // neither a restore nor a purge can start during another operation.
        XdButton(
            label = stringResource(R.string.prof_restore),
            onClick = { onRestore(t) },
            size = XdButtonSize.SM,
            enabled = !busy,
        )
        XdButton(
            label = stringResource(R.string.cm_delete_for_good),
            onClick = { onPurge(t) },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            enabled = !busy,
        )
    }
}
