/*
 * Wraps the save call in a no-argument function object that holds everything
 * gamepadEditorContentSave needs. A button can use it as its callback and save the same way the
 * Start key does.
 */
package fenlefen.compose.gamepad

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.ui.design.XdToastState

class GamepadEditorSaveAction(
    private val scope: CoroutineScope,
    private val controller: GamepadController,
    private val onDone: () -> Unit,
    private val toast: XdToastState,
    private val context: Context,
    private val working: MutableState<GamepadConfigDto>,
) : () -> Unit {
    override fun invoke() { gamepadEditorContentSave(scope, controller, onDone, toast, context, working) }
}
