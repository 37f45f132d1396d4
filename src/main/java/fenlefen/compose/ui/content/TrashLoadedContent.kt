/*
 * Draws the trash body for a loaded list, passing through the all and busy flags and the name and
 * size formatters.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class TrashLoadedContent(
    private val all: Boolean,
    private val name: (String) -> String,
    private val size: (Long) -> String,
    private val busy: Boolean,
    private val vm: ContentManagerViewModel,
) {
    @Composable
    operator fun invoke(s: ContentManagerViewModel.ListState.Loaded) {
        // Each action object is remembered per vm, so TrashBody keeps the same three callbacks
        // across recompositions until the view model changes.
        TrashBody(
            state = s,
            all = all,
            displayName = name,
            size = size,
            busy = busy,
            onEmptyTrash = remember(vm) { TrashEmptyAction(vm) },
            onRestore = remember(vm) { TrashRestoreAction(vm) },
            onPurge = remember(vm) { TrashPurgeAction(vm) },
        )
    }
}
