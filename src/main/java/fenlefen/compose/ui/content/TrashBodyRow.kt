/*
 * Renders the trash usage block for a loaded content list: a label of used versus quota with an
 * Empty button beside it, a fill bar, then a note. Byte counts become text through the supplied
 * size function, and the code must run in a ColumnScope so the bar and note stack under the row.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fenlefen.compose.R
import fenlefen.compose.ui.design.XdBar
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

internal class TrashBodyRow(
    private val loaded: ContentManagerViewModel.ListState.Loaded,
    private val colors: XdColors,
    private val size: (Long) -> String,
    private val onEmpty: () -> Unit,
    private val busy: Boolean,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = stringResource(R.string.cm_trash_usage, size(loaded.trashUsed), size(loaded.trashQuota)),
                modifier = Modifier.weight(1f),
                color = colors.fg,
                style = XdText.label,
            )
            // Emptying is offered only when the trash holds some bytes and no other operation is
            // running.
            val emptyEnabled = loaded.trashUsed > 0L && !busy
            XdButton(
                label = stringResource(R.string.cm_empty),
                onClick = onEmpty,
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                enabled = emptyEnabled,
            )
        }
        // A zero or negative quota gives 0 rather than dividing by zero; 850 used of a 1000 quota
        // gives 0.85.
        val trashFraction =
            if (loaded.trashQuota > 0L) loaded.trashUsed.toFloat() / loaded.trashQuota.toFloat() else 0f
        // The bar switches to its accent style only above 80 percent full, so 0.85 is highlighted
        // and exactly 0.80 is not.
        XdBar(fraction = trashFraction, accent = trashFraction > 0.80f)
        Text(
            text = stringResource(R.string.cm_trash_note) + " " +
                stringResource(R.string.xd_cm_trash_all_games),
            color = colors.fg3,
            style = XdText.note,
        )
    }
}
