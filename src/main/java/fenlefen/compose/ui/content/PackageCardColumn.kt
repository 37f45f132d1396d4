/*
 * Stacks one PackageRow per content entry in a top-aligned column, handing every row the same
 * layout flag, size formatter, busy state and remove callback.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class PackageCardColumn(
    private val items: List<ContentManagerViewModel.ContentEntry>,
    private val narrow: Boolean,
    private val size: (Long) -> String,
    private val busy: Boolean,
    private val onRemove: (ContentManagerViewModel.ContentEntry) -> Unit,
) {
    @Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Every row except the last gets a divider: with three entries lastIndex is 2, so
            // indices 0 and 1 show one and index 2 does not; an empty list draws nothing.
            items.forEachIndexed { index, e ->
                PackageRow(
                    e = e,
                    divider = index < items.lastIndex,
                    narrow = narrow,
                    size = size,
                    busy = busy,
                    onRemove = onRemove,
                )
            }
        }
    }
}
