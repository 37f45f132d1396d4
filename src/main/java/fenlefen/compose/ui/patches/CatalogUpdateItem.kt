/*
 * Wraps a catalog update card as a lazy-list item and ties the chosen action to one patch file.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.patches.PatchFile
import fenlefen.compose.patches.PatchUpdate

@Suppress("UnusedReceiverParameter")
@Composable
internal fun LazyItemScope.CatalogUpdateItem(
    update: PatchUpdate,
    onUpdate: (PatchFile, GamePatchesViewModel.UpdateAction) -> Unit,
    file: PatchFile,
) {
    // CatalogUpdateCard reports only the action. The lambda adds the file so onUpdate knows
    // which file the action applies to.
    CatalogUpdateCard(update) { act -> onUpdate(file, act) }
}
