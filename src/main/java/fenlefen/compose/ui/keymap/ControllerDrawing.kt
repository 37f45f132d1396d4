/*
 * Draws a controller outline from fixed path data and lays one button box over it for each spot in
 * DrawnController.SPOTS. Each spot's centre, width and height are fractions of the box. Each
 * button's fill, border and mark colours come from its ButtonState. Live trigger and stick values
 * add a bottom fill or a moving thumb dot. When onPick is non-null, buttons also get a focus ring,
 * clicks and a focus callback, and captions are placed beside every button except the first four.
 */
package fenlefen.compose.ui.keymap

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.toPath
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import kotlin.ranges.coerceIn
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.focusRing

/**
 * A controller drawn as a path in a [Canvas] with its buttons placed over it, each showing its
 * mark and coloured by its [ButtonState].
 *
 * [state] decides how a button is drawn, [caption] whether it is annotated, [onPick] whether it
 * is clickable and focusable.
 */
@Composable
fun ControllerDrawing(
    labelOf: @Composable (Int) -> String,
    bindingTextOf: (Int) -> String,
    stateOf: (Int) -> ButtonState,
    onSelect: ((Int) -> Unit)?,
    modifier: Modifier = Modifier,
    subtitleOf: (Int) -> String? = { null },
    onFocus: ((Int) -> Unit)? = null,
    /** Thumb position per stick; null draws no thumb. */
    axisOffset: ((Int) -> Offset)? = null,
    /** How far each trigger is pulled; null draws no fill. */
    triggerValue: ((Int) -> Float)? = null,
) {
    val label = labelOf
    val binding = bindingTextOf
    val state = stateOf
    val onPick = onSelect
    val caption = subtitleOf
    val stick = axisOffset
    val trigger = triggerValue
    // The theme colours are read once here and shared by the state colours, the trigger fill, the
    // thumb and the captions.
    val c = Xd.colors
    // The path string is parsed only when this call first enters composition, so recompositions
    // reuse the same Path; its coordinates are in a 640x400 space.
    val pad = remember {
        PathParser().parsePathString(
            "M205 86C255 74 385 74 435 86C515 96 560 124 588 186C616 254 632 326 600 358C572 386 528 366 494 326C470 298 440 284 400 284L240 284C200 284 170 298 146 326C112 366 68 386 40 358C8 326 24 254 52 186C80 124 125 96 205 86Z"
        ).toPath()
    }

    // The 1.6 aspect ratio equals 640/400, so both axes scale the same. maxWidth and maxHeight
    // from this scope place every spot below.
    BoxWithConstraints(modifier.fillMaxWidth().aspectRatio(1.6f)) {
        // Read here: the DSL marker keeps nested Box content from reaching this scope's receiver.
        val maxWidth = maxWidth
        val maxHeight = maxHeight
        // The body, scaled from its 640x400 path space to the box.
        Canvas(Modifier.fillMaxSize()) {
            // For example, a box 960 px wide is 600 px high, which gives sx = sy = 1.5.
            val sx = size.width / 640f
            val sy = size.height / 400f
            // Scaling about Offset.Zero maps path origin to the canvas top-left, so the circle at
            // x 320 sits on the horizontal centre.
            withTransform({ scale(sx, sy, pivot = Offset.Zero) }) {
                drawPath(pad, Color(0xFF232A27))
                drawPath(pad, Color.White.copy(alpha = 0.07f), style = Stroke(width = 2f))
                // The radius is in path units and is scaled with everything else inside the
                // transform.
                val r = 17f
                drawCircle(Color(0xFF3A433F), r, Offset(320f, 116f))
                drawCircle(
                    Color(0xFF6FD45B).copy(alpha = 0.55f), r, Offset(320f, 116f),
                    style = Stroke(width = 2.5f),
                )
            }
        }

        // Spots are drawn in list order, so a later spot paints over an earlier one where they
        // overlap.
        DrawnController.SPOTS.forEach { spot ->
            val what = "${label(spot.index)}: ${binding(spot.index)}"
            // RoundedCornerShape(30) uses 30 percent corners. The same shape clips the fill, draws
            // the border and shapes the focus ring.
            val pill = if (spot.round) CircleShape else RoundedCornerShape(30)
            val st = state(spot.index)

            // A null colour falls back to c.fg in every state except UNBOUND and PRESSED, which
            // set their own ink.
            val color = DrawnController.color(spot.index)
            // The Triple unpacks into tint (fill), ring (border colour) and ink (mark text).
            val (tint, ring, ink) = when (st) {
                ButtonState.USUAL -> Triple(Color(0xFF323B37), Color.White.copy(alpha = 0.12f), color ?: c.fg)
                // Compositing the translucent accent over the base grey gives an opaque fill, so
                // the body path does not show through.
                ButtonState.CHANGED -> Triple(
                    c.acc.copy(alpha = 0.24f).compositeOver(Color(0xFF323B37)),
                    c.acc,
                    color ?: c.fg,
                )
                ButtonState.SHARED -> Triple(
                    Color(0xFFE9A23B).copy(alpha = 0.28f).compositeOver(Color(0xFF323B37)),
                    Color(0xFFE9A23B),
                    color ?: c.fg,
                )
                // UNBOUND drops the spot's own colour and dims the mark with fg3.
                ButtonState.UNBOUND -> Triple(Color(0xFF1B211F), Color.White.copy(alpha = 0.28f), c.fg3)
                // PRESSED inverts the scheme: the button is filled with accent and the ink
                // switches to onAcc.
                ButtonState.PRESSED -> Triple(c.acc, c.acc, c.onAcc)
                ButtonState.SEEN -> Triple(
                    Color(0xFF323B37),
                    c.acc.copy(alpha = 0.7f),
                    color ?: c.fg,
                )
            }

            // Live input, read only for the triggers (14, 15) and the sticks (12, 13).
            val deflection = trigger?.takeIf { spot.index == 14 || spot.index == 15 }
                ?.invoke(spot.index)?.coerceIn(0f, 1f)
            // Stick positions are only queried for spots 12 and 13. The trigger value above is
            // clamped, so a reading of 1.4 fills like 1.
            val push = stick?.takeIf { spot.index == 12 || spot.index == 13 }
                ?.invoke(spot.index)

            // When pick is null the button gets no focus ring, click or focus handling, but it
            // keeps its semantics.
            val pick = onPick
            // The offset moves the centre to the top-left corner. With x = 0.5, w = 0.1 and
            // maxWidth = 320 dp, the left edge is 144 dp and the width is 32 dp.
            Box(
                Modifier
                    .offset(
                        x = maxWidth * (spot.x - spot.w / 2f),
                        y = maxHeight * (spot.y - spot.h / 2f),
                    )
                    .size(
                        width = maxWidth * spot.w,
                        height = maxHeight * spot.h,
                    )
                    .then(if (pick != null) Modifier.focusRing(pill) else Modifier)
                    .clip(pill)
                    .background(tint)
                    .then(
                        // Fill the trigger from the bottom by how far it is pulled.
                        if (deflection != null && deflection > 0f) {
                            // Placed after background, this fill draws over the tint, and the
                            // border added next draws over both. USUAL and SEEN get a 1 dp border;
                            // other states get 1.5 dp.
                            Modifier.drawBehind {
                                // The rect is anchored to the bottom edge. With deflection 0.25
                                // and height 40, it starts at y 30 and is 10 high.
                                drawRect(
                                    color = c.acc.copy(alpha = 0.55f),
                                    topLeft = Offset(0f, size.height * (1f - deflection)),
                                    size = Size(size.width, size.height * deflection),
                                )
                            }
                        } else {
                            Modifier
                        },
                    )
                    .border(if (st == ButtonState.USUAL || st == ButtonState.SEEN) 1.dp else 1.5.dp, ring, pill)
                    .then(
                        if (pick != null) {
                            Modifier
                                .onFocusChanged {
                                    // onFocus fires only when a button gains focus, not when it
                                    // loses it.
                                    if (it.isFocused) onFocus?.invoke(spot.index)
                                }
                                .clickable(role = Role.Button) { pick(spot.index) }
                        } else {
                            Modifier
                        },
                    )
                    .semantics {
                        // These semantics apply whether or not pick is set, so every button is
                        // still announced with its label and binding.
                        contentDescription = what
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The thumb: a dot moved within the stick's button by the stick's position.
                if (push != null) {
                    // nub is the thumb's radius, 18 percent of the button width. The offset
                    // reaches at most 30 percent of the button size after clamping. For a 40 dp
                    // button pushed to (1, 0), the dot moves 12 dp right and is 14.4 dp across.
                    val nub = spot.w * maxWidth * 0.18f
                    Box(
                        Modifier
                            .offset(
                                x = spot.w * maxWidth * 0.3f * push.x.coerceIn(-1f, 1f),
                                y = spot.h * maxHeight * 0.3f * push.y.coerceIn(-1f, 1f),
                            )
                            .size(nub * 2)
                            .clip(CircleShape)
                            .background(if (st == ButtonState.PRESSED) c.onAcc else c.acc),
                    )
                }
                // If both mark and arrow are empty, no text is drawn.
                val shown = DrawnController.mark(spot.index).ifEmpty { DrawnController.arrow(spot.index) }
                // While a thumb is shown, the mark is hidden so the dot stands alone.
                if (shown.isNotEmpty() && push == null) {
                    Text(
                        shown,
                        color = ink,
                        // Longer marks get a smaller size so they fit the button.
                        fontSize = when {
                            // For example, a two-character mark gets 11 sp and a single character
                            // gets 14 sp.
                            shown.length > 2 -> 9.sp
                            shown.length > 1 -> 11.sp
                            else -> 14.sp
                        },
                        maxLines = 1,
                        style = XdText.labelSm,
                    )
                }
            }

            // Caption beside the button; the first four buttons get none.
            val note = if (spot.index in 0 until 4) null else caption(spot.index)
            // A null caption from the callback draws nothing for that spot.
            if (note != null) {
                // Triggers 14 and 15 get side captions; all other captions sit centred below their
                // button.
                val onLeft = spot.index == 14
                val onRight = spot.index == 15
                val ax = when {
                    // With a width of 0.16, a left caption starting 0.165 before the trigger's
                    // left edge ends 0.005 short of it, which mirrors the right-hand gap.
                    onLeft -> (spot.x - spot.w / 2f) - 0.165f
                    onRight -> (spot.x + spot.w / 2f) + 0.005f
                    else -> spot.x - 0.08f
                }
                // Side captions are raised slightly from the button centre; the others start at
                // the bottom edge, and a 2 dp offset is added below.
                val ay = if (onLeft || onRight) spot.y - 0.032f else spot.y + spot.h / 2f
                // The caption width is a fraction of the box width, so it scales with the drawing.
                val here = 0.16f
                Text(
                    note,
                    modifier = Modifier
                        .offset(x = maxWidth * ax, y = maxHeight * ay + if (onLeft || onRight) 0.dp else 2.dp)
                        .width(maxWidth * here),
                    style = XdText.mono.copy(fontSize = 9.5.sp),
                    color = when (st) {
                        // The caption colour follows the state, with SHARED and UNBOUND using the
                        // same colours as their borders and marks.
                        ButtonState.SHARED -> Color(0xFFE9A23B)
                        ButtonState.UNBOUND -> c.fg3
                        else -> c.acc
                    },
                    maxLines = 1,
                    textAlign = when {
                        // End alignment pushes the left caption's text against the trigger, and
                        // Start does the same on the right side.
                        onLeft -> TextAlign.End
                        onRight -> TextAlign.Start
                        else -> TextAlign.Center
                    },
                )
            }
        }
    }
}
