/*
 * The key map editor: the drawn controller and the list of buttons, each showing its key. Picking
 * a button opens the capture sheet, which takes the next key, controller button or pulled trigger
 * and binds it. Reset goes back to the default map.
 */
package fenlefen.compose.ui.keymap

import android.app.Activity
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import fenlefen.compose.R
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

/**
 * Holds the open capture sheet's row and the shared focus index, and sends the sheet's result to
 * the view model. Bind moves the key off any button that had it and drops this button's other
 * keys. Reset shows its toast at once, without waiting for the store.
 */
@Composable
fun KeymapScreen(model: KeymapViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val state = model.state.collectAsState()
    // The row whose capture sheet is open; null means no sheet. Each of the sheet's three exits
    // sets it back to null, which removes the sheet from composition.
    val capturing = remember { mutableStateOf<KeymapRow?>(null) }
    // The drawn controller and the button list get this same state object, so a focus index set by
    // one is seen by the other.
    val focused = remember { mutableStateOf<Int?>(null) }
    // Resolved once here and passed to the drawing, the list and bindingText.
    val unbound = stringResource(R.string.km_unbound)

    XdSingleScreenKeymap(onBack, onReset = {
        model.reset()
        toast.show(context.getString(R.string.xd_km_restored))
    }) {
        // Reading state.value.faceSwapped here makes this screen recompose on every state change.
        KeymapDrawingContent(unbound, state, capturing, focused, state.value.faceSwapped, model, toast, context)
        XdCard(Modifier.fillMaxWidth()) {
            KeymapListContent(state, model, toast, context, unbound, capturing, focused)
        }
    }

    // When the row's button is missing from the state, the current text is built from key code 0,
    // which KeymapRow treats as unbound.
    capturing.value?.let { row ->
        KeyCaptureSheet(
            row = row,
            current = bindingText(unbound, state.rowOf(row.button.index)?.boundKey ?: 0),
            onKey = { code ->
                model.bind(row.button.index, code)
                capturing.value = null
            },
            onLeaveUnbound = {
                model.clear(row.button.index)
                capturing.value = null
            },
            onDismiss = { capturing.value = null },
        )
    }
}

/**
 * Puts the reset action in the shared single-screen header as a small ghost button, under this
 * screen's title, subtitle, icon and CONTROLS area.
 */
@Composable
private fun XdSingleScreenKeymap(onBack: () -> Unit, onReset: () -> Unit, content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    fenlefen.compose.ui.design.XdSingleScreen(
        title = stringResource(R.string.xd_ctl_tool_keymap),
        onBack = onBack,
        subtitle = stringResource(R.string.xd_km_sub),
        icon = XdIcons.keyboard,
        area = XdArea.CONTROLS,
        headerActions = {
            XdButton(stringResource(R.string.km_reset), onReset, kind = XdButtonKind.GHOST, size = XdButtonSize.SM, icon = XdIcons.reset)
        },
        content = content,
    )
}

/**
 * Waits for one key. Keys come through the sheet's key handler; analog triggers, which arrive as
 * motion events, through a window callback swapped in while the sheet is open.
 */
@Composable
private fun KeyCaptureSheet(
    row: KeymapRow,
    current: String,
    onKey: (Int) -> Unit,
    onLeaveUnbound: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The window callback and the key handler are built once, but they read onKey through this
    // state, so they always call the latest lambda.
    val currentOnKey = rememberUpdatedState(onKey)
    // A one-slot flag passed to both the window callback and the key handler, so a mark set by one
    // is seen by the other. Keyed on row, so a new button starts with a fresh, unset flag.
    val taken = remember(row) { BooleanArray(1) }
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.km_press, buttonLabel(row.button)),
        footer = {
            XdButton(stringResource(R.string.xd_km_leave_unbound), onLeaveUnbound, kind = XdButtonKind.GHOST)
        },
    ) {
        val view = LocalView.current
        val context = LocalContext.current
        // Uses the sheet's dialog window when the view sits in one, else the Activity's window.
        // When both are missing, no callback is installed and only the key handler below sees
        // input.
        val window = (view.parent as? DialogWindowProvider)?.window ?: (context as? Activity)?.window
        // Keyed on window: a different window disposes the old effect before this one runs again.
        DisposableEffect(window) {
            val original = window?.callback
            // The callback is wrapped only when the window already has one, and the wrapper is
            // given that original.
            if (window != null && original != null) window.callback = KeyCaptureCallback(original, taken, currentOnKey)
            KeyCaptureDisposable(window, original)
        }
        val focus = remember { FocusRequester() }
        // Runs once. requestFocus throws if the requester is not attached yet; runCatching keeps
        // that from crashing the sheet, which then has no key focus.
        LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
        // focusable plus focusRequester let this column take focus. onPreviewKeyEvent then sees
        // keys before any child does.
        Column(
            Modifier.fillMaxWidth().focusRequester(focus).focusable()
                .onPreviewKeyEvent(KeyCaptureHandler(onDismiss, taken, currentOnKey)),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shows the button's current key, which stays until a new key is bound.
            Text(stringResource(R.string.km_now, current), color = Xd.colors.fg2, style = XdText.body)
            Text(stringResource(R.string.km_waiting), color = Xd.colors.acc, style = XdText.label)
            Text(stringResource(R.string.xd_km_also), color = Xd.colors.fg3, style = XdText.small)
        }
    }
}
