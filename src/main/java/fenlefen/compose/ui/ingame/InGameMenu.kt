/*
 * The in-game menu: a sheet over the running game with one tab per page, the page's groups of
 * rows (toggles, the FPS slider, buttons), and two dialogs it can show, the quit question when
 * this session changed settings and the log-session picker.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.core.SessionLogs
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdText

/**
 * The menu holds no state of its own. It draws from state and the value lambdas, and every tap
 * becomes a callback, so tabs, focus and dialogs change only when the caller passes a new
 * MenuState.
 */
@Composable
fun InGameMenu(
    state: MenuState,
    sessions: List<SessionLogs.Session>,
    valueOn: (InGameAction) -> Boolean,
    fps: Int,
    valueText: (InGameAction) -> String?,
    panel: List<PanelSection>,
    onPage: (InGamePage) -> Unit,
    onPerform: (InGameAction) -> Unit,
    onChoose: (InGameAction, Int) -> Unit,
    onAdjust: (InGameAction, Int) -> Unit,
    onSetValue: (InGameAction, Float) -> Unit,
    onFinishValue: (InGameAction) -> Unit,
    onQuit: (Boolean) -> Unit,
    onLogSession: (Int) -> Unit,
    onClose: () -> Unit,
) {
    val c = Xd.colors
    // A dimmed scrim over the whole screen; a tap on it calls onClose.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onClose)) {
        // The sheet fills the height and is at most 460dp wide, anchored at the start of the scrim
        // Box.
        Column(
            Modifier.fillMaxHeight().widthIn(max = 460.dp).background(c.sheet).clickable(enabled = false) {}
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // One tab per InGamePage entry, in enum order. The current page's tab gets the
                // accent background and the onAcc text colour.
                InGamePage.entries.forEach { page ->
                    val on = page == state.page
                    Text(
                        stringResource(tabTitle(page)),
                        color = if (on) c.onAcc else c.fg2,
                        style = XdText.labelSm,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(if (on) c.acc else Color.Transparent)
                            .clickable { onPage(page) }.padding(horizontal = 10.dp, vertical = 6.dp),
                    )
                }
            }
            // weight(1f) gives the scrolling list all the height left between the tab row and the
            // hint line, so the hints stay at the bottom.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Read once per composition. A row is highlighted when its index in this flattened
                // list equals state.selected. For example, on GRAPHICS the rows are FPS, STRETCH,
                // CLEAR_LSFG, so selected = 1 highlights STRETCH.
                val rows = state.rows
                InGameAction.groupsOf(state.page).forEach { group ->
                    group.title?.let { Text(stringResource(it), color = c.fg3, style = XdText.cardHead, modifier = Modifier.padding(top = 8.dp)) }
                    group.actions.forEach { action ->
                        MenuRow(action, rows.indexOf(action) == state.selected, valueOn(action), valueText(action), fps, onPerform, onChoose, onAdjust, onSetValue, onFinishValue)
                    }
                }
                // The panel sections are drawn only on the HUD page, below its rows. Each line is
                // coloured by its tone: NORMAL fg2, WARN warn, BAD errText.
                if (state.page == InGamePage.HUD) {
                    panel.forEach { section ->
                        Text(section.title, color = c.fg3, style = XdText.cardHead, modifier = Modifier.padding(top = 8.dp))
                        section.lines.forEach { line ->
                            Text(
                                line.text, style = XdText.monoSm,
                                color = when (line.tone) { HudTone.NORMAL -> c.fg2; HudTone.WARN -> c.warn; HudTone.BAD -> c.errText },
                            )
                        }
                    }
                }
            }
            Text(stringResource(R.string.menu_hints), color = c.fg3, style = XdText.small)
        }
        // Save answers onQuit(true) and Undo answers onQuit(false). The dialog has no cancel
        // button of its own.
        if (state.askQuit) {
            MenuDialog(stringResource(R.string.menu_exit_question), stringResource(R.string.menu_exit_warning)) {
                XdButton(stringResource(R.string.common_save), { onQuit(true) }, kind = XdButtonKind.PRIMARY)
                XdButton(stringResource(R.string.menu_t_undo), { onQuit(false) })
            }
        }
        if (state.pickLogSession) {
            // With no sessions, the body shows the no-diagnostics note and only Close remains.
            MenuDialog(stringResource(R.string.menu_logs_title), if (sessions.isEmpty()) stringResource(R.string.host_no_diagnostics) else null) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // onLogSession gets the position in sessions, not the session id. A session
                    // without a title is labelled by its id.
                    sessions.forEachIndexed { i, session ->
                        XdButton(session.title ?: session.id, { onLogSession(i) }, kind = XdButtonKind.GHOST)
                    }
                    // Close calls onClose, the same callback as tapping the menu's scrim.
                    XdButton(stringResource(R.string.common_close), onClose)
                }
            }
        }
    }
}

/**
 * An exhaustive when, so a new InGamePage constant does not compile until it has a tab title here.
 */
private fun tabTitle(page: InGamePage): Int = when (page) {
    InGamePage.GRAPHICS -> R.string.menu_tab_graphics
    InGamePage.SYSTEM -> R.string.menu_tab_system
    InGamePage.HUD -> R.string.menu_tab_hud
    InGamePage.CONTROLS -> R.string.menu_tab_controls
    InGamePage.SESSION -> R.string.menu_tab_session
}

/**
 * A row's tap: TOGGLE rows call onChoose with 0 when currently on and 1 when off, and every other
 * kind, the slider row included, calls onPerform.
 */
@Composable
private fun MenuRow(
    action: InGameAction,
    selected: Boolean,
    on: Boolean,
    text: String?,
    fps: Int,
    onPerform: (InGameAction) -> Unit,
    onChoose: (InGameAction, Int) -> Unit,
    onAdjust: (InGameAction, Int) -> Unit,
    onSetValue: (InGameAction, Float) -> Unit,
    onFinishValue: (InGameAction) -> Unit,
) {
    val c = Xd.colors
    val shape = RoundedCornerShape(10.dp)
    // Unselected rows get a 0dp transparent border and the s1 background; the selected row gets s3
    // with a 2dp accent border.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(if (selected) c.s3 else c.s1)
            .border(if (selected) 2.dp else 0.dp, if (selected) c.acc else Color.Transparent, shape)
            .clickable { if (action.kind == RowKind.TOGGLE) onChoose(action, if (on) 0 else 1) else onPerform(action) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(action.title), color = c.fg, style = XdText.label, modifier = Modifier.weight(1f))
            when (action.kind) {
                RowKind.TOGGLE -> Text(stringResource(if (on) R.string.menu_on else R.string.menu_off), color = if (on) c.acc else c.fg3, style = XdText.label)
                RowKind.SLIDER -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The − and + texts send steps of -1 and +1 to onAdjust; how large a step is
                    // belongs to the caller.
                    Text("−", color = c.fg2, style = XdText.label, modifier = Modifier.clickable { onAdjust(action, -1) }.padding(4.dp))
                    // An fps of 0 is shown as the "unlimited" string rather than a number.
                    Text(if (fps == 0) stringResource(R.string.menu_unlimited) else fps.toString(), color = c.fg, style = XdText.monoNum)
                    Text("+", color = c.fg2, style = XdText.label, modifier = Modifier.clickable { onAdjust(action, 1) }.padding(4.dp))
                }
                else -> text?.let { Text(it, color = c.fg2, style = XdText.label) }
            }
        }
        if (action.kind == RowKind.SLIDER) {
            // The Slider uses its default 0..1 range, so the value is fps divided by 120 (60 fps →
            // 0.5). onSetValue receives the raw fraction while dragging, and onFinishValue fires
            // once when the drag ends.
            Slider(value = fps / 120f, onValueChange = { onSetValue(action, it) }, onValueChangeFinished = { onFinishValue(action) })
        }
        action.note?.let { Text(stringResource(it), color = c.fg3, style = XdText.small) }
    }
}

/**
 * A centred card of at most 420dp on its own 0.5-alpha scrim. The body text is optional, and the
 * buttons sit in one row.
 */
@Composable
private fun MenuDialog(title: String, body: String?, buttons: @Composable () -> Unit) {
    val c = Xd.colors
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.widthIn(max = 420.dp).clip(RoundedCornerShape(14.dp)).background(c.sheet).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = c.fg, style = XdText.sheetTitle)
            body?.let { Text(it, color = c.fg2, style = XdText.body) }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { buttons() }
        }
    }
}
