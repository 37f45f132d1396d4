/*
 * Lays out a modal sheet inside a BoxWithConstraints: a card centred with side margins when the
 * box is wider than tall, otherwise a sheet pinned to the bottom with only its top corners
 * rounded. Calling the object with the scope builds one scrolling Column holding an optional title
 * row with close icon, an optional subtitle, the caller's content and a wrapping row of actions.
 * Whether focus sits anywhere in the sheet is written into the shared AtomicBoolean, so code
 * holding the same instance can read it.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All behaviour is fixed at construction; the only state written during composition is the shared
 * inside flag.
 */
private class XdSheetBoxContent(
    private val wide: Boolean,
    private val modifier: Modifier,
    private val colors: XdColors,
    private val inside: AtomicBoolean,
    private val title: String?,
    private val subtitle: String?,
    private val content: @Composable ColumnScope.() -> Unit,
    private val actions: (@Composable RowScope.() -> Unit)?,
    private val closeButton: Boolean,
    private val dismissible: Boolean,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // The comparison is strict, so a square box, such as 400 by 400 dp, takes the bottom-sheet
        // layout.
        val landscape = scope.maxWidth > scope.maxHeight
        val maxW = if (wide) 660.dp else 560.dp
        val sheetShape: Shape = if (landscape) RoundedCornerShape(20.dp)
        else RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
        // The modifier order matters. Clip and background come before padding, so the fill covers
        // the whole rounded shape. The height cap comes before verticalScroll, so on an 800 dp
        // tall portrait box anything past 720 dp scrolls instead of growing the sheet. The inner
        // padding comes last, so it scrolls with the content. Navigation bar padding applies only
        // in portrait, where the sheet touches the bottom edge.
        val sheetMod =
            with(scope) {
                modifier
                    .align(if (landscape) Alignment.Center else Alignment.BottomCenter)
                    .then(if (landscape) Modifier.padding(horizontal = 24.dp) else Modifier)
                    .widthIn(max = maxW)
                    .fillMaxWidth()
                    .heightIn(max = scope.maxHeight * if (landscape) 0.92f else 0.9f)
                    .clip(sheetShape)
                    .background(colors.solid(colors.sheet))
                    .border(1.dp, Color.White.copy(alpha = 0.06f), sheetShape)
                    .tapOnly {}
                    .onFocusChanged { inside.set(it.hasFocus) }
                    .then(if (landscape) Modifier else Modifier.navigationBarsPadding())
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 20.dp)
            }
        Column(
            modifier = sheetMod,
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            title?.let { t ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(t, color = colors.fg, style = XdText.sheetTitle, modifier = Modifier.weight(1f))
                    // The close icon needs all three conditions. It cannot take focus, so key
                    // focus never lands on it.
                    if (closeButton && dismissible && !colors.controller) {
                        XdIconButton(XdIcons.x, null, onDismiss, Modifier.focusProperties { canFocus = false })
                    }
                }
                // The subtitle lives inside the title's let block, so it is dropped whenever the
                // title is null.
                if (subtitle != null) {
                    Text(subtitle, color = colors.fg3, style = XdText.note, modifier = Modifier.padding(top = 0.dp))
                }
            }
            content()
            if (actions != null) {
                // Actions that do not fit on one line wrap onto more lines. Each line is packed to
                // the end, with 8 dp gaps.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = { actions() }
                )
            }
        }
    }
}

/** Lays out the sheet in this box; it lives here because [XdSheetBoxContent] is private to the file. */
@Composable
internal fun BoxWithConstraintsScope.sheetBody(
    wide: Boolean,
    modifier: Modifier,
    colors: XdColors,
    inside: AtomicBoolean,
    title: String?,
    subtitle: String?,
    content: @Composable ColumnScope.() -> Unit,
    actions: (@Composable RowScope.() -> Unit)?,
    closeButton: Boolean,
    dismissible: Boolean,
    onDismiss: () -> Unit,
) {
    XdSheetBoxContent(wide, modifier, colors, inside, title, subtitle, content, actions, closeButton, dismissible, onDismiss)(this)
}
