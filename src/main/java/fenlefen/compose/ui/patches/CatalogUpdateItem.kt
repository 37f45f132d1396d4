/*
 * Wraps a catalog update card as a lazy-list item and ties the chosen action to one patch file.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.patches.PatchFile
import fenlefen.compose.patches.PatchUpdate

internal class CatalogUpdateItem(
    private val update: PatchUpdate,
    private val onUpdate: (PatchFile, GamePatchesViewModel.UpdateAction) -> Unit,
    private val file: PatchFile,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun LazyItemScope.invoke() {
        // CatalogUpdateCard reports only the action. The lambda adds the file so onUpdate knows
        // which file the action applies to.
        CatalogUpdateCard(update) { act -> onUpdate(file, act) }
    }
}
