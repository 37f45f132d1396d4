/*
 * Draws the PatchEntry at a lazy-list index as a PatchRow and reports checkbox changes together
 * with the owning file.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fenlefen.compose.patches.PatchEntry
import fenlefen.compose.patches.PatchFile

@Suppress("UnusedReceiverParameter")
@Composable
fun LazyItemScope.PatchListItemContent(
    items: List<PatchEntry>,
    onToggle: (PatchFile, PatchEntry, Boolean) -> Unit,
    file: PatchFile,
    index: Int,
) {
    // The index must be valid for items. Otherwise items[index] throws.
    val entry = items[index]
    // Binds the file and entry here, so PatchRow only has to pass back the new checked value.
    val toggle = { checked: Boolean -> onToggle(file, entry, checked) }
    PatchRow(
        entry = entry,
        onToggle = toggle,
    )
}
