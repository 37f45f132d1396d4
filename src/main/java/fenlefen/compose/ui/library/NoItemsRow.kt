/*
 * Shows a note for an empty browser list as padded text, using the muted fg3 colour of the given
 * palette and the note text style.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

/** Note shown when the folder has nothing to list. */
internal class NoItemsRow(
    private val onFolderChosen: ((String) -> Unit)?,
    private val c: XdColors,
) {
    @Composable
    operator fun invoke() {
        // The text is chosen only by whether onFolderChosen is null. When it is set, the
        // no-subfolders string is used; otherwise the nothing-to-list string is. The callback
        // itself is never called here.
        Text(
            stringResource(
                if (onFolderChosen != null) R.string.browse_no_subfolders
                else R.string.browse_nothing
            ),
            Modifier.padding(16.dp),
            color = c.fg3,
            style = XdText.note,
        )
    }
}
