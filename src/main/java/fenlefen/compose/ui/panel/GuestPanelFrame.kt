/*
 * Draws a full-screen dimmed overlay holding a sheet column whose width is capped and whose
 * spacing shrinks when the window is short. GuestPanelFrame measures its own height to get a
 * compact flag and passes that flag to the caller's content, so the content can match the frame's
 * spacing. From above the content and the hint strip below it are both optional, giving the fixed
 * top-to-bottom order: header, content, hints.
 */
package fenlefen.compose.ui.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import fenlefen.compose.ui.design.CHints
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

/**
 * The modal panel chrome: a rounded, opaque sheet anchored at the top center over a dimmed
 * backdrop that swallows pointer events, with an optional game/what header and a controller
 * hint strip.
 *
 * When [imeAware] is set the frame pads itself clear of the on-screen keyboard. The hint strip
 * is shown only when there are hints and [XdColors.controller] is on.
 */
@Composable
fun GuestPanelFrame(
    requestKey: Any,
    what: String,
    modifier: Modifier = Modifier,
    gameName: String? = null,
    art: Any? = null,
    hints: List<XdHint> = emptyList(),
    imeAware: Boolean = false,
    maxWidth: Dp = 560.dp,
    content: @Composable ColumnScope.(compact: Boolean) -> Unit,
) {
    val colors = Xd.colors
    // imePadding comes after background, so the dimming still covers the area under the keyboard.
    // The constraints seen inside shrink by the keyboard inset, so maxHeight drops and compact can
    // switch on while the keyboard is open.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.60f))
            // Consume every pointer event so touches never reach the content underneath.
            .pointerInput(requestKey) {
                // The loop never returns, so the handler stays active for as long as the frame is
                // shown. Keying on requestKey restarts the handler coroutine whenever requestKey
                // changes.
                awaitPointerEventScope { while (true) awaitPointerEvent() }
            }
            .then(if (imeAware) Modifier.imePadding() else Modifier),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Short windows (e.g. a phone held landscape) get a tighter vertical frame.
        val compact = maxHeight < 480.dp
        // The outer padding is applied on both sides, so it is subtracted twice from the height
        // cap below. For example, a 400dp-tall compact window gives pad 8dp and a sheet capped at
        // 400 - 16 = 384dp.
        val pad = if (compact) 8.dp else 24.dp
        val sheetShape = RoundedCornerShape(20.dp)
        // The outer padding comes before widthIn, so maxWidth limits the sheet itself and not
        // sheet plus margin. Clip comes before background so the fill follows the rounded corners.
        // The inner padding comes last so content sits inside the border.
        Column(
            modifier = Modifier
                .padding(pad)
                .widthIn(max = maxWidth)
                .fillMaxWidth()
                .heightIn(max = maxHeight - pad * 2)
                // Opaque sheet with a faint border.
                .clip(sheetShape)
                .background(colors.solid(colors.sheet))
                .border(1.dp, Color.White.copy(alpha = 0.07f), sheetShape)
                .padding(
                    horizontal = if (compact) 14.dp else 20.dp,
                    vertical = if (compact) 10.dp else 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
        ) {
            // A header needs a name or art; what on its own shows no header.
            if (gameName != null || art != null) {
                From(gameName, art, what)
            }
            content(compact)
            if (hints.isNotEmpty() && colors.controller) {
                // Wrapping the divider and hints in their own Column keeps the outer spacedBy gap
                // from being inserted between them.
                Column {
                    HorizontalDivider(thickness = 1.dp, color = colors.line)
                    CHints(hints = hints, divider = false)
                }
            }
        }
    }
}

/** Game thumb + name and the panel's section name. */
@Composable
private fun From(gameName: String?, art: Any?, what: String) {
    val colors = Xd.colors
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        val thumbShape = RoundedCornerShape(5.dp)
        // art is handed to Coil as the image model. The image is 24dp wide at 3:4, so 32dp tall,
        // while the fallback box is a 24dp square.
        if (art != null) {
            AsyncImage(
                model = art,
                contentDescription = null,
                modifier = Modifier.width(24.dp).aspectRatio(3f / 4f).clip(thumbShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier.size(24.dp).clip(thumbShape).background(colors.s3),
                contentAlignment = Alignment.Center,
            ) {
                Icon(XdIcons.gamepad, null, modifier = Modifier.size(15.dp), tint = colors.fg3)
            }
        }
        // Only the game name gets its own span style; what takes the Text's fg2 colour. The
        // trailing space stays inside the styled span, so "Chess" and "Saves" render as "Chess
        // Saves", cut with an ellipsis if it overflows one line.
        val label = buildAnnotatedString {
            if (gameName != null) {
                withStyle(SpanStyle(color = colors.fg, fontWeight = FontWeight.SemiBold)) {
                    append(gameName)
                    append(" ")
                }
            }
            append(what)
        }
        Text(
            text = label,
            color = colors.fg2,
            style = XdText.small,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
