/*
 * The on-screen gamepad. In play mode (no onSelect) fingers press the controls through
 * gamepadPointerLoop and every input leaves through onKey; the pad fades out after the auto-hide
 * time and comes back on touch. In edit mode (onSelect given) a tap picks a control, a drag moves
 * it and a pinch resizes it, and nothing is sent.
 */
package fenlefen.compose.gamepad

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import kotlin.math.hypot

@Composable
fun GamepadOverlay(
    controls: List<OnScreenControl>,
    opacity: Float,
    onKey: (key: Int, down: Boolean, padSlot: Int) -> Unit,
    modifier: Modifier = Modifier,
    globals: GamepadGlobalsDto = GamepadGlobalsDto(),
    isInGame: Boolean = false,
    selected: ControlId? = null,
    onSelect: ((ControlId) -> Unit)? = null,
    onMove: (ControlId, dxFrac: Float, dyFrac: Float) -> Unit = { _, _, _ -> },
    onScale: (ControlId, factor: Float) -> Unit = { _, _ -> },
    onDragEnd: (ControlId) -> Unit = {},
    canvasGridCols: Int = 0,
    canvasGridRows: Int = 0,
    controlStyle: ControlStyle = ControlStyle.MODERN,
) {
    val density = LocalDensity.current
    val sizePx = remember { mutableStateOf(IntSize.Zero) }
    val controlsState = rememberUpdatedState(controls)
    val claims = remember { mutableStateMapOf<Long, ControlId>() }
    val stickOrigins = remember { mutableStateMapOf<ControlId, Offset>() }
    val pointerPos = remember { mutableStateMapOf<Long, Offset>() }
    val dpadState = remember { mutableStateMapOf<ControlId, Set<Int>>() }
    val currentOnKey = rememberUpdatedState(onKey)
    val emitter = remember { GamepadEmitter { k, d, s -> currentOnKey.value(k, d, s) } }
    val editing = onSelect != null
    val (shown, poke) = rememberAutoHide(if (editing) 0f else globals.autoHideSeconds)

    val input = if (editing) {
        val select = rememberUpdatedState(onSelect)
        val move = rememberUpdatedState(onMove)
        val scale = rememberUpdatedState(onScale)
        val end = rememberUpdatedState(onDragEnd)
        Modifier.pointerInput(Unit) {
            awaitEachGesture {
                val down = awaitFirstDown()
                val hit = hitTest(controlsState.value, down.position, sizePx.value, this) ?: return@awaitEachGesture
                select.value?.invoke(hit.id)
                var changed = false
                do {
                    val event = awaitPointerEvent()
                    val zoom = event.calculateZoom()
                    val pan = event.calculatePan()
                    if (zoom != 1f) { scale.value(hit.id, zoom); changed = true }
                    val size = sizePx.value
                    if (pan != Offset.Zero && size.width > 0 && size.height > 0) {
                        move.value(hit.id, pan.x / size.width, pan.y / size.height); changed = true
                    }
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                } while (event.changes.any { it.pressed })
                if (changed) end.value(hit.id)
            }
        }
    } else {
        DisposableEffect(emitter) { ReleaseAllOnDispose(emitter) }
        val camera = remember(globals.cameraSpeed) { TouchCamera(globals.cameraSpeed) }
        val slide = remember(globals.slideButtons, globals.slideSticks) { TouchSlide(globals.slideButtons, globals.slideSticks) }
        Modifier.pointerInput(globals, camera, slide) {
            awaitPointerEventScope {
                gamepadPointerLoop(
                    camera, poke, controlsState, globals.adaptiveSticks, this@pointerInput, globals.touchCamera,
                    globals.cameraAreaStart, claims, stickOrigins, pointerPos, emitter, dpadState, slide, sizePx,
                )
            }
        }
    }

    val measurer = rememberTextMeasurer()
    Box(modifier.onSizeChanged { sizePx.value = it }.then(input)) {
        Canvas(Modifier.fillMaxSize().alpha(if (shown || editing) opacity.coerceIn(0f, 1f) else 0f)) {
            if (canvasGridCols > 0 && canvasGridRows > 0) drawGrid(canvasGridCols, canvasGridRows)
            val size = IntSize(size.width.toInt(), size.height.toInt())
            val held = claims.values.toSet()
            for (c in controls) {
                if (!c.visible && !editing) continue
                val center = stickOrigins[c.id] ?: controlCenterPx(c, size)
                val r = controlRadiusPx(c, this)
                val active = c.id in held
                val ink = if (c.visible) Color.White else Color.White.copy(alpha = 0.35f)
                val fill = when {
                    active -> Color.White.copy(alpha = 0.45f)
                    controlStyle == ControlStyle.CLASSIC -> Color.Transparent
                    else -> Color.Black.copy(alpha = 0.35f)
                }
                when (c) {
                    is OnScreenControl.Dpad -> {
                        val arm = r * 0.34f
                        drawRoundRect(fill, Offset(center.x - arm, center.y - r), Size(arm * 2, r * 2), CornerRadius(arm / 2))
                        drawRoundRect(fill, Offset(center.x - r, center.y - arm), Size(r * 2, arm * 2), CornerRadius(arm / 2))
                        drawRoundRect(ink, Offset(center.x - arm, center.y - r), Size(arm * 2, r * 2), CornerRadius(arm / 2), style = Stroke(2f))
                        drawRoundRect(ink, Offset(center.x - r, center.y - arm), Size(r * 2, arm * 2), CornerRadius(arm / 2), style = Stroke(2f))
                    }
                    is OnScreenControl.AnalogStick -> {
                        drawCircle(fill, r, center)
                        drawCircle(ink, r, center, style = Stroke(2f))
                        val finger = claims.entries.firstOrNull { it.value == c.id }?.let { pointerPos[it.key] }
                        val thumb = finger?.let {
                            val d = hypot(it.x - center.x, it.y - center.y)
                            if (d > r) center + (it - center) * (r / d) else it
                        } ?: center
                        drawCircle(ink.copy(alpha = 0.6f), r * 0.45f, thumb)
                    }
                    is OnScreenControl.Button -> {
                        drawCircle(fill, r, center)
                        drawCircle(ink, r, center, style = Stroke(2f))
                        val label = MARKS[c.id].orEmpty()
                        val layout = measurer.measure(label, TextStyle(color = ink, fontSize = (r / density.density / 1.6f).sp))
                        drawText(layout, topLeft = Offset(center.x - layout.size.width / 2f, center.y - layout.size.height / 2f))
                    }
                }
                if (editing && c.id == selected) drawCircle(Color(0xFF6FD45B), r + 6f, controlCenterPx(c, size), style = Stroke(4f))
            }
        }
    }
}

private val MARKS: Map<ControlId, String> = mapOf(
    ControlId.A to "A", ControlId.B to "B", ControlId.X to "X", ControlId.Y to "Y",
    ControlId.LB to "LB", ControlId.RB to "RB", ControlId.LT to "LT", ControlId.RT to "RT",
    ControlId.BACK to "⧉", ControlId.START to "≡", ControlId.LS_CLICK to "L3", ControlId.RS_CLICK to "R3",
)

private fun DrawScope.drawGrid(cols: Int, rows: Int) {
    val line = Color.White.copy(alpha = 0.08f)
    for (i in 1 until cols) drawLine(line, Offset(size.width * i / cols, 0f), Offset(size.width * i / cols, size.height))
    for (j in 1 until rows) drawLine(line, Offset(0f, size.height * j / rows), Offset(size.width, size.height * j / rows))
}

