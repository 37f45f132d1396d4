/*
 * Controller input helpers: the pad buttons the UI reacts to and the key-event mapping onto them,
 * the test for "is this input device a game controller", the swap-confirm flag, a focus ring that
 * works ahead of the focus target, the D-pad escape for text fields, and a picker for some sides
 * of a WindowInsets.
 */
package fenlefen.compose.ui.design

import android.view.InputDevice
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

/** The face, shoulder, trigger and menu buttons of a game controller. */
enum class PadButton { A, B, X, Y, LB, RB, LT, RT, START, SELECT }

/**
 * The pad button a key press stands for, or null for key-up, auto-repeat and keys that are no pad
 * button. Only the first press counts, so a toggle bound to a button flips once per press.
 */
fun padButtonOf(e: KeyEvent): PadButton? {
    if (e.type != KeyEventType.KeyDown || e.nativeKeyEvent.repeatCount != 0) return null
    return when (e.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_BUTTON_A -> PadButton.A
        AndroidKeyEvent.KEYCODE_BUTTON_B -> PadButton.B
        AndroidKeyEvent.KEYCODE_BUTTON_X -> PadButton.X
        AndroidKeyEvent.KEYCODE_BUTTON_Y -> PadButton.Y
        AndroidKeyEvent.KEYCODE_BUTTON_L1 -> PadButton.LB
        AndroidKeyEvent.KEYCODE_BUTTON_R1 -> PadButton.RB
        AndroidKeyEvent.KEYCODE_BUTTON_L2 -> PadButton.LT
        AndroidKeyEvent.KEYCODE_BUTTON_R2 -> PadButton.RT
        AndroidKeyEvent.KEYCODE_BUTTON_START -> PadButton.START
        AndroidKeyEvent.KEYCODE_BUTTON_SELECT -> PadButton.SELECT
        else -> null
    }
}

/** Extension form of [padButtonOf]; the JVM name keeps it apart from the function form. */
@JvmName("padButtonOfEvent")
fun KeyEvent.padButtonOf(): PadButton? = padButtonOf(this)

object Gamepads {
    /** True when the device reports a gamepad or joystick source. */
    fun isController(device: InputDevice?): Boolean {
        val sources = device?.sources ?: return false
        return sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD ||
            sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK
    }
}

/** True when A and B trade the confirm and back roles; hint legends show the letters swapped. */
val LocalSwapConfirm = compositionLocalOf { false }

/**
 * Draws a 2 dp ring in [shape] while the focus target that follows in the chain holds focus. It is
 * placed before clip and clickable, so the ring sits outside the clip.
 */
fun Modifier.focusRing(shape: Shape): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    val color = Xd.colors.fg
    Modifier
        .onFocusChanged { focused = it.hasFocus }
        .drawWithContent {
            drawContent()
            if (focused) {
                drawOutline(shape.createOutline(size, layoutDirection, this), color, style = Stroke(2.dp.toPx()))
            }
        }
}

/**
 * Lets the D-pad leave a text field in controller mode, where the field would otherwise keep the
 * arrow keys. Up and Down always move focus on. Left and Right stay with the cursor while the text
 * is [isSelectable], unless [canHoldFocus] says there is nothing to move through (for example an
 * empty field), and then they leave too. In touch mode the field is left alone.
 */
fun Modifier.controllerLeaves(isSelectable: Boolean = true, canHoldFocus: () -> Boolean = { false }): Modifier = composed {
    val controller = Xd.controller
    val focus = LocalFocusManager.current
    if (!controller) {
        Modifier
    } else {
        Modifier.onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            val sideways = !isSelectable || canHoldFocus()
            val direction = when (e.key) {
                Key.DirectionUp -> FocusDirection.Up
                Key.DirectionDown -> FocusDirection.Down
                Key.DirectionLeft -> if (sideways) FocusDirection.Left else null
                Key.DirectionRight -> if (sideways) FocusDirection.Right else null
                else -> null
            } ?: return@onPreviewKeyEvent false
            focus.moveFocus(direction)
            true
        }
    }
}

/** These insets limited to the chosen sides; no side chosen gives empty insets. */
fun WindowInsets.part(
    start: Boolean = false,
    top: Boolean = false,
    end: Boolean = false,
    bottom: Boolean = false,
): WindowInsets {
    var sides: WindowInsetsSides? = null
    fun add(side: WindowInsetsSides) { sides = sides?.plus(side) ?: side }
    if (start) add(WindowInsetsSides.Start)
    if (top) add(WindowInsetsSides.Top)
    if (end) add(WindowInsetsSides.End)
    if (bottom) add(WindowInsetsSides.Bottom)
    return sides?.let { only(it) } ?: WindowInsets(0, 0, 0, 0)
}
