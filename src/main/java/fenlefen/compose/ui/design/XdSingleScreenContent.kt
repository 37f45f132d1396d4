/*
 * Builds the content lambda for a constraints-aware box and reads the box's maxHeight and maxWidth
 * once to decide orientation. The shared body is wrapped in a lambda that takes a Modifier, so
 * each branch only decides sizing and placement around it. The overlay is invoked last with the
 * same box scope, which is why it draws above the body and the navigation chrome.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Content of the `BoxWithConstraints` that hosts a single screen.
 *
 * Chrome policy ([showNav]):
 * - `true`: a bottom [BBottomBar] when the window is taller than wide, otherwise a
 *   left [BRail]; both carry [area] and the body takes the remaining space.
 * - `false`: no navigation chrome. The body fills the window, padded by the safe
 *   drawing top inset, and by the bottom inset only when the window is not taller
 *   than wide.
 *
 * [overlay], when given, is drawn on top of everything else.
 */
internal fun xdSingleScreenContent(
    showNav: Boolean,
    overlay: (@Composable BoxScope.() -> Unit)?,
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: (@Composable RowScope.() -> Unit)?,
    scroll: Boolean,
    content: @Composable ColumnScope.() -> Unit,
    area: XdArea,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val isPortrait = maxHeight > maxWidth
    val body: @Composable (Modifier) -> Unit = { modifier ->
        XdSingleScreenBody(modifier, isPortrait, title, subtitle, onBack, actions, scroll, content)
    }
    if (!showNav) {
        // With equal sides, such as 600 by 600, isPortrait is false and both top and bottom insets
        // are applied; a 400-wide, 800-tall window applies only the top inset.
        body(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.part(
                        top = true,
                        bottom = !isPortrait,
                    ),
                ),
        )
    } else if (isPortrait) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Weight gives the body whatever height the bottom bar leaves, and declaring the body
            // first places the bar beneath it.
            body(Modifier.weight(1f))
            BBottomBar(area)
        }
    } else {
        Row(modifier = Modifier.fillMaxSize()) {
            // The rail is declared before the weighted body, so it comes first in the row and
            // keeps its own width.
            BRail(area)
            body(Modifier.weight(1f))
        }
    }
    overlay?.invoke(this)
}
