/*
 * The modal sheet entry point and its window helpers. XdSheet opens a full-window dialog that
 * shows XdSheetContent; the dialog window is made edge to edge so the sheet's own scrim covers the
 * bars too. In controller mode a focus effect keeps pulling key focus into the sheet until it lands
 * there. tapOnly is the plain tap detector the scrim and the sheet share.
 */
package fenlefen.compose.ui.design

import android.view.ViewGroup
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * A modal sheet: a bottom sheet in portrait, a centred card in landscape ([expanded] makes it
 * wider). [footer] holds the action buttons, packed to the end. When [dismissible] is false,
 * neither back nor a tap on the scrim closes it, and no close icon is shown.
 */
@Composable
fun XdSheet(
    onDismiss: () -> Unit,
    title: String?,
    subtitle: String? = null,
    expanded: Boolean = false,
    dismissible: Boolean = true,
    footer: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = { if (dismissible) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        XdSheetContent(dismissible, onDismiss, expanded, Modifier, title, subtitle, content, footer, closeButton = true)
    }
}

/**
 * Moves key focus into a freshly opened sheet. The sheet may not be laid out on the first try, so
 * it tries again every 80 ms, for about a second, until [edit] (focus is inside the sheet) is set.
 */
suspend fun xdSheetFocusEffect(edit: AtomicBoolean, focus: FocusManager) {
    repeat(12) {
        delay(80)
        if (edit.get()) return
        if (!focus.moveFocus(FocusDirection.Enter)) focus.moveFocus(FocusDirection.Down)
    }
}

/** Makes the hosting dialog window fill the screen and draw under the system bars. */
@Composable
fun XdDialogEdgeToEdge() {
    val window = (LocalView.current.parent as? DialogWindowProvider)?.window ?: return
    SideEffect {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}

/** Calls [onTap] on a tap, with no ripple and no focus; the tap is consumed. */
fun Modifier.tapOnly(onTap: () -> Unit): Modifier =
    pointerInput(onTap) { detectTapGestures { onTap() } }
