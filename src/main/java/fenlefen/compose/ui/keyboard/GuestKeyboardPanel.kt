/*
 * The guest's text-entry panel: the request's title and description, the text typed so far and a
 * key grid moved with the D-pad or touched. Done hands the text over, Cancel refuses.
 */
package fenlefen.compose.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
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

@Composable
fun GuestKeyboardPanel(
    request: Emulator.KeyboardRequest,
    keyboardGrid: KeyboardGrid,
    onGridChange: (KeyboardGrid) -> Unit,
    onAccept: (String) -> Unit,
    onDeny: () -> Unit,
    modifier: Modifier = Modifier,
    gameTitle: String? = null,
    artFile: File? = null,
) {
    val c = Xd.colors
    fun press(key: String, grid: KeyboardGrid) {
        when (key) {
            KeyboardGrid.SHIFT -> onGridChange(grid.copy(shift = !grid.shift))
            KeyboardGrid.SYMBOLS_KEY -> onGridChange(grid.copy(symbols = !grid.symbols))
            KeyboardGrid.SPACE -> onGridChange(grid.type(" ", request.maxLength))
            KeyboardGrid.DELETE -> onGridChange(grid.delete())
            KeyboardGrid.LEFT -> onGridChange(grid.moveCursor(-1))
            KeyboardGrid.RIGHT -> onGridChange(grid.moveCursor(1))
            KeyboardGrid.DONE -> onAccept(grid.text)
            else -> onGridChange(grid.type(key, request.maxLength))
        }
    }
    GuestPanelFrame(
        requestKey = request.id,
        what = stringResource(R.string.xd_gp_asks_text),
        modifier = modifier,
        gameName = gameTitle,
        art = artFile,
        hints = listOf(
            XdHint("A", stringResource(R.string.xd_kb_type)) { press(keyboardGrid.focused, keyboardGrid) },
            XdHint("B", stringResource(R.string.xd_kb_cancel), onDeny),
        ),
        imeAware = true,
    ) { compact ->
        request.title?.takeIf { it.isNotBlank() }?.let { Text(it, color = c.fg, style = XdText.sheetTitle) }
        request.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = c.fg2, style = XdText.body) }
        val shown = keyboardGrid.text.let { it.substring(0, keyboardGrid.cursor.coerceIn(0, it.length)) + "│" + it.substring(keyboardGrid.cursor.coerceIn(0, it.length)) }
        Text(shown, color = c.fg, style = XdText.mono, modifier = Modifier.fillMaxWidth())
        Column(verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 4.dp)) {
            keyboardGrid.rows.forEachIndexed { r, keys ->
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    keys.forEachIndexed { col, key ->
                        val selected = r == keyboardGrid.row && col == keyboardGrid.col.coerceAtMost(keys.lastIndex)
                        KeyCell(key, selected, Modifier.weight(1f)) { press(key, keyboardGrid.copy(row = r, col = col)) }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GuestPanelOptions(Modifier.weight(1f)) { GuestPanelOption(stringResource(R.string.xd_kb_done), false, { onAccept(keyboardGrid.text) }) }
            GuestPanelOptions(Modifier.weight(1f)) { GuestPanelOption(stringResource(R.string.xd_kb_cancel), false, onDeny, invalid = true) }
        }
        Text(stringResource(R.string.xd_gp_paused), color = c.fg3, style = XdText.small, textAlign = TextAlign.Start)
    }
}

/** One key of the grid: a small rounded cell, ringed when it has the focus. */
@Composable
private fun KeyCell(key: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = Xd.colors
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier.height(34.dp).clip(shape).background(if (selected) c.s4 else c.s2)
            .border(if (selected) 2.dp else 0.dp, if (selected) c.acc else Color.Transparent, shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(key, color = c.fg, style = XdText.label)
    }
}
