/*
 * Fills a flow row with a file-picking button and, when free space is known, a note showing it
 * formatted by the size callback.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

internal class InstallFlowRowContent(
    private val onPick: () -> Unit,
    private val busy: Boolean,
    private val free: Long?,
    private val size: (Long) -> String,
    private val c: XdColors,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // The button is disabled while busy is true, and onPick is passed straight through, so a
        // click calls it with no wrapping.
        XdButton(
            label = stringResource(R.string.xd_cm_pick_file),
            onClick = onPick,
            icon = XdIcons.folder,
            kind = XdButtonKind.PRIMARY,
            size = XdButtonSize.SM,
            enabled = !busy,
        )
        // A null free hides the note; the smart cast to Long works because free is a private val.
        if (free != null) {
            // Vertical centering aligns the note within its row line next to the button.
            Text(
                text = stringResource(R.string.xd_cm_free, size(free)),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = c.fg3,
                style = XdText.note,
            )
        }
    }
}
