/*
 * Renders a guest-requested message box as a choice panel inside the shared panel frame and
 * reports which option is taken. The caller owns the highlighted index and receives picked indices
 * through the callback, and this composable keeps no selection state of its own. Button labels are
 * normalized first, so the option list is never empty.
 */
package fenlefen.compose.ui.messagebox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.Emulator
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.panel.GuestPanelFrame
import fenlefen.compose.ui.panel.GuestPanelOption
import fenlefen.compose.ui.panel.GuestPanelOptions

/**
 * The **in-guest message box** panel, drawn inside a [GuestPanelFrame].
 *
 * Shows the request's title and text in a scrollable block, then one option per
 * button of the request (a single OK option when it has none), and a paused note.
 * [selected] is the 0‑based index of the highlighted option; [onAnswer] receives
 * the index of the option that was picked.
 */
@Composable
fun GuestMessageBoxPanel(
    request: Emulator.MessageBoxRequest,
    selected: Int,
    onAnswer: (Int) -> Unit,
    modifier: Modifier = Modifier,
    gameTitle: String? = null,
    artFile: File? = null,
) {
    val colors = Xd.colors
    val okText = stringResource(R.string.common_ok)
    // A null or empty button array becomes a single OK label, so index 0 always exists; for
    // example, null buttons give one option, and picking it calls onChoose(0).
    val buttons = request.buttons?.takeIf { it.isNotEmpty() } ?: arrayOf(okText)
    // The frame is keyed on the request id and headed with the game's name and art.
    GuestPanelFrame(
        requestKey = request.id,
        what = stringResource(R.string.xd_gp_waiting),
        modifier = modifier,
        gameName = gameTitle,
        art = artFile,
        hints = listOf(XdHint("A", stringResource(R.string.xd_gp_choose))),
    ) { compact ->
        // Title and text block; it scrolls, and fill = false leaves room for the
        // option buttons below it.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Trimming before the emptiness check means a null or whitespace-only title draws
            // nothing and takes no space.
            val title = request.title?.trim().orEmpty()
            if (title.isNotEmpty()) {
                Text(text = title, color = colors.fg, style = XdText.sheetTitle)
            }
            val text = request.text?.trim().orEmpty()
            if (text.isNotEmpty()) {
                // The gap above the text is 4dp when the frame reports compact and 8dp otherwise.
                Text(
                    text = text,
                    modifier = Modifier.padding(top = if (compact) 4.dp else 8.dp),
                    color = colors.fg2,
                    style = XdText.body,
                )
            }
        }
        // One option per button; a blank button label falls back to OK.
        GuestPanelOptions {
            buttons.indices.forEach { i ->
                val text = buttons[i].ifBlank { okText }
                // The highlight is plain equality, so an out-of-range selected such as -1
                // highlights no option, and the index reported is the button's position even when
                // its label fell back to OK.
                GuestPanelOption(label = text, selected = i == selected, onClick = { onAnswer(i) })
            }
        }
        Text(
            text = stringResource(R.string.xd_gp_paused),
            color = colors.fg3,
            style = XdText.small,
        )
    }
}
