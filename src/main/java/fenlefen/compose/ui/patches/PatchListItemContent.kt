/*
 * Draws the PatchEntry at a lazy-list index as a PatchRow and reports checkbox changes together
 * with the owning file.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fenlefen.compose.patches.PatchEntry
import fenlefen.compose.patches.PatchFile

class PatchListItemContent(
    private val items: List<PatchEntry>,
    private val onToggle: (PatchFile, PatchEntry, Boolean) -> Unit,
    private val file: PatchFile,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items. Otherwise items[index] throws.
        val entry = items[index]
        // Binds the file and entry here, so PatchRow only has to pass back the new checked value.
        val toggle = { checked: Boolean -> onToggle(file, entry, checked) }
        PatchRow(
            entry = entry,
            onToggle = toggle,
        )
    }
}
