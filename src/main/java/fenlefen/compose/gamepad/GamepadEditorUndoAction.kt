package fenlefen.compose.gamepad

import androidx.compose.runtime.MutableState

/**
 * Holds the undo history, the working config and the canUndo flag. Calling it passes all three to
 * gamepadEditorContentUndo.
 */
class GamepadEditorUndoAction(
    private val history: fenlefen.compose.gamepad.EditHistory<GamepadConfigDto>,
    private val working: MutableState<GamepadConfigDto>,
    private val canUndo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { gamepadEditorContentUndo(history, working, canUndo) }
}
