/*
 * Turns gamepad key presses in the layout editor into editor actions such as opening panels,
 * cycling the selected control, nudging it, moving focus and saving. The handler only acts on
 * key-down events in controller mode, and only while neither the layouts nor the globals panel is
 * open. D-pad and confirm keys are also skipped while the UI holds focus. Each case changes the
 * shared MutableState holders, calls the editor helpers, and reports whether the key was consumed.
 */
package fenlefen.compose.gamepad

import android.content.Context
import android.view.KeyEvent as AndroidKeyEvent

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.ui.design.XdToastState

/**
 * Implements the (KeyEvent) -> Boolean function type, so an instance can be passed directly as a
 * key callback. controllerMode and inUi are plain Booleans fixed at construction, so the handler
 * only sees a change to them when it is rebuilt. The MutableState holders are read on every event.
 */
class GamepadEditorKeyHandler(
    private val controllerMode: Boolean,
    private val inUi: Boolean,
    private val layoutsOpen: MutableState<Boolean>,
    private val globalsOpen: MutableState<Boolean>,
    private val base: List<OnScreenControl>,
    private val selected: MutableState<ControlId?>,
    private val rootFocus: FocusRequester,
    private val scope: CoroutineScope,
    private val controller: GamepadController,
    private val onDone: () -> Unit,
    private val toast: XdToastState,
    private val context: Context,
    private val working: MutableState<GamepadConfigDto>,
    private val collapsed: MutableState<Boolean>,
    private val stepsX: Int,
    private val stepsY: Int,
    private val grouped: MutableState<Boolean>,
    private val editScope: String,
    private val landscape: MutableState<Boolean>,
    private val history: fenlefen.compose.gamepad.EditHistory<GamepadConfigDto>,
    private val canUndo: MutableState<Boolean>,
    private val panelFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        var handled = false
        // Once X or Y opens a panel, this gate is false for every later event until that state is
        // cleared elsewhere, so those panels get the controller keys.
        if (controllerMode &&
            event.type == KeyEventType.KeyDown &&
            !layoutsOpen.value &&
            !globalsOpen.value
        ) {
            when (nativeEvent.keyCode) {
                // X and Y only set the flags to true. They never close a panel.
                AndroidKeyEvent.KEYCODE_BUTTON_X -> { layoutsOpen.value = true; handled = true }
                AndroidKeyEvent.KEYCODE_BUTTON_Y -> { globalsOpen.value = true; handled = true }
                AndroidKeyEvent.KEYCODE_BUTTON_SELECT -> {
                    collapsed.value = !collapsed.value; handled = true
                }
                AndroidKeyEvent.KEYCODE_BUTTON_L1 -> {
                    // L1 passes -1 and R1 passes +1 to pickNext over base. runCatching swallows
                    // any exception from requestFocus, so the key still counts as handled.
                    pickNext(base, selected, -1)
                    runCatching { rootFocus.requestFocus() }; handled = true
                }
                AndroidKeyEvent.KEYCODE_BUTTON_R1 -> {
                    pickNext(base, selected, 1)
                    runCatching { rootFocus.requestFocus() }; handled = true
                }
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // While the UI has focus, the D-pad is left to it.
                    if (!inUi) {
                        // Each D-pad direction becomes a unit step, such as up giving dx 0 and dy
                        // -1. The step goes to nudgeFocused together with the grid step counts,
                        // the grouping flag, the edit scope, the orientation and the undo history.
                        // When inUi is true the key is left unhandled.
                        nudgeFocused(
                            dx = 0, dy = -1, base = base,
                            stepsX = stepsX, stepsY = stepsY,
                            selected = selected, grouped = grouped,
                            working = working, scope = editScope,
                            landscape = landscape, history = history, canUndo = canUndo,
                        ); handled = true
                    }
                }
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (!inUi) {
                        nudgeFocused(
                            dx = 0, dy = 1, base = base,
                            stepsX = stepsX, stepsY = stepsY,
                            selected = selected, grouped = grouped,
                            working = working, scope = editScope,
                            landscape = landscape, history = history, canUndo = canUndo,
                        ); handled = true
                    }
                }
                AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!inUi) {
                        nudgeFocused(
                            dx = -1, dy = 0, base = base,
                            stepsX = stepsX, stepsY = stepsY,
                            selected = selected, grouped = grouped,
                            working = working, scope = editScope,
                            landscape = landscape, history = history, canUndo = canUndo,
                        ); handled = true
                    }
                }
                AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!inUi) {
                        nudgeFocused(
                            dx = 1, dy = 0, base = base,
                            stepsX = stepsX, stepsY = stepsY,
                            selected = selected, grouped = grouped,
                            working = working, scope = editScope,
                            landscape = landscape, history = history, canUndo = canUndo,
                        ); handled = true
                    }
                }
                // If nothing is selected, pickNext with +1 chooses a control first. Focus then
                // moves to the panel, so a confirm press always has a target.
                AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_BUTTON_A, AndroidKeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (!inUi) {
                        if (selected.value == null) pickNext(base, selected, 1)
                        runCatching { panelFocus.requestFocus() }
                        handled = true
                    }
                }
                // Start saves even when inUi is true, because only the D-pad and confirm keys
                // check that flag.
                AndroidKeyEvent.KEYCODE_BUTTON_START -> {
                    gamepadEditorContentSave(scope, controller, onDone, toast, context, working); handled = true
                }
            }
        }
        // Returns false for key-up events, for keys not listed here, and when the gate or inUi
        // blocks the key, so the event can go on to other handlers.
        return handled
    }
}
