/*
 * Feeds the current list state to Listed, with a content slot that draws the trash for a Loaded
 * state.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class TrashSection(
    private val listState: State<ContentManagerViewModel.ListState>,
    private val all: Boolean,
    private val name: (String) -> String,
    private val size: (Long) -> String,
    private val busy: Boolean,
    private val vm: ContentManagerViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Reading listState.value during composition makes this recompose whenever the list state
        // changes.
        Listed(
            state = listState.value,
            content = { s -> TrashLoadedContent(all, name, size, busy, vm)(s) },
        )
    }
}
