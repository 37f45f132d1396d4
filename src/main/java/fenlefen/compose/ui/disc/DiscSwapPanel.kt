/*
 * Shows a guest's disc-swap request as a pick list and works out which disc to highlight first.
 * DiscSwapPanel uses the request's label and path arrays in parallel, up to the shorter one's
 * length n. It reports a pick by path through onChoose. The caller's selected index runs from 0 to
 * n, where n is the Cancel row. requestedDiscIndex uses the same n rule to give a starting
 * selection that matches the requested disc number.
 */
package fenlefen.compose.ui.disc

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.Emulator
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.panel.GuestPanelFrame
import fenlefen.compose.ui.panel.GuestPanelOption
import fenlefen.compose.ui.panel.GuestPanelOptions

/** The in-game guest disc-swap picker, shown in a [GuestPanelFrame]: the disc list is
 *  the panel's main option set, and Cancel the single option below it.
 *
 *  [gameTitle]/[artFile] head the frame; [loadedDiscPath] marks the disc currently in
 *  the drive. All three default to "nothing". */
@Composable
internal fun DiscSwapPanel(
    request: Emulator.DiscSwapRequest,
    selected: Int,
    onChoose: (String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    gameTitle: String? = null,
    artFile: File? = null,
    loadedDiscPath: String? = null,
) {
    val c = Xd.colors
    val labels = request.discLabels ?: emptyArray()
    val paths = request.discPaths ?: emptyArray()
    // Only indices that exist in both arrays are listed; with 3 labels and 2 paths, n is 2, the
    // third label never appears, and Cancel takes index 2.
    val n = minOf(labels.size, paths.size)

    GuestPanelFrame(
        requestKey = request.id,
        what = stringResource(R.string.xd_gp_asks_disc),
        modifier = modifier,
        gameName = gameTitle,
        art = artFile,
        hints = listOf(
            XdHint("A", stringResource(R.string.xd_gp_choose)),
            XdHint("B", stringResource(R.string.common_cancel)),
        ),
    ) { compact ->
        // The message header sits above the scrolling disc list; with no discs it
        // says so, and the Cancel option below stays reachable. Compact mode uses
        // tighter gaps and a 2-line cap on the message.
        Column {
            // The header names the requested disc number when one is known.
            val pre = if (request.discNumber > 0) {
                stringResource(R.string.disc_insert_n, request.discNumber)
            } else {
                stringResource(R.string.disc_insert)
            }
            Text(pre, color = c.fg, style = XdText.sheetTitle)
            // Trimming first means a message of only whitespace adds no empty line to the header.
            val message = request.message.orEmpty().trim()
            if (message.isNotEmpty()) Text(
                message,
                color = if (request.isError) c.errText else c.fg2,
                style = XdText.body,
                modifier = Modifier.padding(top = if (compact) 4.dp else 8.dp),
                maxLines = if (compact) 2 else 5,
                overflow = TextOverflow.Ellipsis,
            )
            // Shown when the request carries no discs.
            if (n == 0) Text(
                stringResource(R.string.disc_none),
                color = c.fg2,
                style = XdText.body,
                modifier = Modifier.padding(top = if (compact) 6.dp else 10.dp),
            )
        }
        // Weight with fill false lets the list shrink to its content but scroll once the discs
        // outgrow the space, so the Cancel group after it still gets room.
        if (n > 0) GuestPanelOptions(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
        ) {
            repeat(n) { i ->
                // The highlighted disc stays on screen when the list scrolls.
                val bring = remember { BringIntoViewRequester() }
                // Keyed on selected, the effect reruns every time the highlight moves, and only
                // the matching row asks to be scrolled into view. Any failure of that suspending
                // call is dropped, including cancellation when the highlight moves again
                // mid-scroll.
                LaunchedEffect(selected) { if (i == selected) runCatching { bring.bringIntoView() } }
                // The note shows only the file's last path segment, so "/games/d2.iso" appears as
                // "d2.iso".
                val name = File(paths[i]).name
                GuestPanelOption(
                    labels[i], i == selected, {
                        // The chosen disc goes back by its path.
                        onChoose(paths[i])
                    }, Modifier.bringIntoViewRequester(bring), icon = XdIcons.disc,
                    note = if (paths[i] == loadedDiscPath) stringResource(R.string.xd_ds_before, name) else name,
                )
            }
        }
        // Cancel sits in its own option group below the disc list.
        GuestPanelOptions {
            // Cancel is highlighted when selected equals n, one past the last disc; with no discs
            // it is index 0.
            GuestPanelOption(
                stringResource(R.string.common_cancel), selected == n, onCancel,
                invalid = true, icon = XdIcons.x,
                note = stringResource(R.string.xd_ds_cancel_note),
            )
        }
    }
}

/** The requested disc's INDEX (0-based into the request's disc labels/paths): the first
 *  label whose first number is the requested disc number, else 0 (no labels, no known
 *  disc number, or no matching label). Pure, unlike the panel's Compose tree. */
internal fun requestedDiscIndex(request: Emulator.DiscSwapRequest): Int {
    // Null labels give index 0 without looking at paths or the disc number.
    val labels = request.discLabels ?: return 0
    // Null paths make n zero, so the search below finds nothing and 0 is returned.
    val n = minOf(labels.size, request.discPaths?.size ?: 0)
    if (request.discNumber <= 0) return 0
    val regex = Regex("\\d+")
    // Only each label's first run of digits is compared. With disc number 2, "Disc 2 of 3"
    // matches, while "Game 2000 Disc 2" reads as 2000 and does not. A digit run too long for an
    // Int parses to null and never matches.
    return (0 until n).firstOrNull { regex.find(labels[it])?.value?.toIntOrNull() == request.discNumber } ?: 0
}
