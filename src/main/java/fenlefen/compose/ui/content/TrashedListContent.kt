/*
 * Renders the loaded trash list as a column with one row per trashed entry. Each row's subtitle
 * combines a type label, a caller-formatted size and a medium-style deletion date, and its actions
 * hand restore and purge to the caller's callbacks.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import java.text.DateFormat
import java.util.Date

import fenlefen.compose.R
import fenlefen.compose.saves.TrashedContent

// Rows of trashed entries, each with restore and purge actions.
class TrashedListContent(
    val loaded: ContentManagerViewModel.ListState.Loaded,
    val size: (Long) -> String,
    val all: Boolean,
    val name: (String) -> String,
    val narrow: Boolean,
    val onRestore: (TrashedContent) -> Unit,
    val busy: Boolean,
    val onPurge: (TrashedContent) -> Unit
) {

    /**
     * Declared as an operator so an instance is drawn by calling it, the same way
     * TrashEntryActions is drawn below.
     */
    @Composable operator fun invoke() {
        Column(modifier = Modifier) {
            // An empty trashed list yields an empty column. When all is set, the subtitle gets " ·
            // " plus name(titleId) appended.
            loaded.trashed.forEachIndexed { index, entry ->
                val subtitle = stringResource(
                    R.string.cm_trash_entry,
                    typeText(entry.contentType),
                    size(entry.bytes),
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(entry.deletedAt))
                ).let { if (all) "$it · ${name(entry.titleId)}" else it }
                val title = entry.displayName
                // With three entries, rows 0 and 1 draw a divider and the last row does not.
                ItemRow(
                    title = title,
                    subtitle = subtitle,
                    icon = iconOf(entry.contentType),
                    showDivider = index < loaded.trashed.lastIndex,
                    narrow = narrow,
                    actions = {
                        TrashEntryActions(
                            onRestore = onRestore,
                            entry = entry,
                            busy = busy,
                            onPurge = onPurge
                        )()
                    }
                )
            }
        }
    }
}
