/*
 * Draws an icon button that removes one folder by calling onRemoveFolder with that folder's path.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons

internal class InstallRemoveButton(
    private val onRemoveFolder: (String) -> Unit,
    private val folder: ContentManagerViewModel.FolderCount,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The click lambda is remembered per callback and folder, so a changed folder yields a new
        // lambda with the current path.
        XdIconButton(
            icon = XdIcons.x,
            contentDescription = stringResource(R.string.common_remove),
            onClick = remember(onRemoveFolder, folder) { { onRemoveFolder(folder.path) } },
        )
    }
}
