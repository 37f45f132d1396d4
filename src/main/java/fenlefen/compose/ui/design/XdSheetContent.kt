/*
 * Shows a sheet inside a dialog with a 58% black scrim of its own in place of the window's
 * dimming, and lays the sheet out through sheetBody. A tap on the scrim calls onDismiss only when
 * dismissible is true. When colors.controller is set, a focus effect and sheetBody share one
 * AtomicBoolean flag.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import java.util.concurrent.atomic.AtomicBoolean

@Composable
fun XdSheetContent(
    dismissible: Boolean,
    onDismiss: () -> Unit,
    wide: Boolean,
    modifier: Modifier,
    title: String?,
    subtitle: String?,
    content: @Composable ColumnScope.() -> Unit,
    actions: (@Composable RowScope.() -> Unit)?,
    closeButton: Boolean
) {
    // The dialog window's own dimming is turned off; the scrim is drawn below instead.
    val host = LocalView.current.parent as? DialogWindowProvider
    // If the view's parent is not a DialogWindowProvider, host is null and the window is left
    // unchanged.
    host?.window?.setDimAmount(0f)
    XdDialogEdgeToEdge()
    val colors = Xd.colors

    val focus = LocalFocusManager.current
    // remember keeps this one flag across recompositions.
    val edit = remember { AtomicBoolean(false) }
    // Keyed on Unit, the effect runs once while the condition holds, and it is cancelled if
    // colors.controller turns false.
    if (colors.controller) LaunchedEffect(Unit) { xdSheetFocusEffect(edit, focus) }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.58f))
            .tapOnly(remember(dismissible, onDismiss) { { if (dismissible) onDismiss() } }),
        propagateMinConstraints = false
    ) {
        sheetBody(
            wide,
            modifier,
            colors,
            edit,
            title,
            subtitle,
            content,
            actions,
            closeButton,
            dismissible,
            onDismiss
        )
    }
}
