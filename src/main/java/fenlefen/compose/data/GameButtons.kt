/*
 * The console pad's buttons, each with the index the core knows it by, and the default Android key
 * for each. Indices 0..3 are the face buttons, 12/13 the stick clicks and 14/15 the triggers.
 */
package fenlefen.compose.data

import android.view.KeyEvent

data class GameButton(val index: Int, val name: String)

object GameButtons {
    val ALL: List<GameButton> = listOf(
        "A", "B", "X", "Y",
        "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT",
        "START", "BACK", "LB", "RB", "L3", "R3", "LT", "RT",
    ).mapIndexed { i, name -> GameButton(i, name) }

    /** Android key code to button index, as a standard controller reports its buttons. */
    val DEFAULT_LOOKUP: Map<Int, Int> = mapOf(
        KeyEvent.KEYCODE_BUTTON_A to 0,
        KeyEvent.KEYCODE_BUTTON_B to 1,
        KeyEvent.KEYCODE_BUTTON_X to 2,
        KeyEvent.KEYCODE_BUTTON_Y to 3,
        KeyEvent.KEYCODE_DPAD_UP to 4,
        KeyEvent.KEYCODE_DPAD_DOWN to 5,
        KeyEvent.KEYCODE_DPAD_LEFT to 6,
        KeyEvent.KEYCODE_DPAD_RIGHT to 7,
        KeyEvent.KEYCODE_BUTTON_START to 8,
        KeyEvent.KEYCODE_BUTTON_SELECT to 9,
        KeyEvent.KEYCODE_BUTTON_L1 to 10,
        KeyEvent.KEYCODE_BUTTON_R1 to 11,
        KeyEvent.KEYCODE_BUTTON_THUMBL to 12,
        KeyEvent.KEYCODE_BUTTON_THUMBR to 13,
        KeyEvent.KEYCODE_BUTTON_L2 to 14,
        KeyEvent.KEYCODE_BUTTON_R2 to 15,
    )
}
