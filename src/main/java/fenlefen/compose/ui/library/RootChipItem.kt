/*
 * Draws one selectable chip per storage root inside a flow row. Tapping a chip writes that root's
 * directory into the shared current-folder state, the same state that DirSelectAction and
 * FolderItemRow write.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdIcons
import java.io.File

/** One chip per storage root, marked with an SD or phone icon. */
internal class RootChipItem(
    private val roots: List<StorageRoot>,
    private val selectedRoot: StorageRoot,
    private val currentState: MutableState<File>,
) {
    @Composable
    operator fun invoke() {
        for (root in roots) {
            // A chip is highlighted only when its root equals selectedRoot, so StorageRoot
            // equality decides the highlight. Removable roots get the SD icon and all others the
            // phone icon.
            XdChip(
                label = root.label,
                selected = root == selectedRoot,
                onClick = { currentState.value = root.dir },
                icon = if (root.removable) XdIcons.sd else XdIcons.phone,
            )
        }
    }
}
