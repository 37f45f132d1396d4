/*
 * Displays the draft string from a shared MutableState as a small monospace label, so an edit made
 * elsewhere through that same state recomposes this row.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Shows the current draft TU_DEBUG string in monospace.
 */
class DraftDebugItem(
    private val draftDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading through the delegate during composition subscribes this row to changes of the
        // state.
        val draft by draftDelegate
        // An empty draft shows a dash after the equals sign rather than nothing.
        Text(
            text = "TU_DEBUG=${draft.ifEmpty { "—" }}",
            modifier = Modifier.padding(top = 8.dp),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
