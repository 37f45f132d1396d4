/*
 * Shows a list of patch conflicts as one lazy-list item, full width inside an outlined card.
 * PatchConflictsCard draws the conflicts; this class only supplies the frame and spacing around
 * it.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fenlefen.compose.patches.PatchConflict

@Suppress("UnusedReceiverParameter")
@Composable
internal fun LazyItemScope.PatchConflictsItem(
    conflicts: List<PatchConflict>,
) {
    OutlinedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
    ) {
        PatchConflictsCard(conflicts)
    }
}
