/*
 * The two UI modes (touch and controller), the stored user choice (which may be AUTO), and the
 * live "is a game controller connected" state that AUTO resolves against.
 */
package fenlefen.compose.ui.design

import android.content.Context
import android.hardware.input.InputManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.edit

/** AUTO is only a stored choice; [resolve] turns it into the mode the UI runs in. */
enum class InputMode {
    AUTO, CONTROLLER, TOUCH;

    /** AUTO follows the controller: CONTROLLER while one is connected, TOUCH otherwise. */
    fun resolve(controllerConnected: Boolean): InputMode = when (this) {
        AUTO -> if (controllerConnected) CONTROLLER else TOUCH
        else -> this
    }
}

/** The resolved mode of the enclosing [XdTheme]. */
val LocalInputMode = staticCompositionLocalOf { InputMode.TOUCH }

/** Persists the user's [InputMode] choice; AUTO when nothing was saved. */
object InputModeStore {
    private const val PREFS = "ui_look"
    private const val KEY = "input_mode"

    fun read(context: Context): InputMode {
        val name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return InputMode.entries.firstOrNull { it.name == name } ?: InputMode.AUTO
    }

    fun write(context: Context, mode: InputMode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putString(KEY, mode.name) }
    }
}

/** True while any connected input device is a game controller; follows devices being added and removed. */
@Composable
fun rememberControllerConnected(): Boolean {
    val context = LocalContext.current
    val manager = remember(context) { context.getSystemService(Context.INPUT_SERVICE) as InputManager }
    var connected by remember(manager) { mutableStateOf(anyController(manager)) }
    DisposableEffect(manager) {
        val listener = object : InputManager.InputDeviceListener {
            override fun onInputDeviceAdded(deviceId: Int) { connected = anyController(manager) }
            override fun onInputDeviceRemoved(deviceId: Int) { connected = anyController(manager) }
            override fun onInputDeviceChanged(deviceId: Int) { connected = anyController(manager) }
        }
        manager.registerInputDeviceListener(listener, null)
        onDispose { manager.unregisterInputDeviceListener(listener) }
    }
    return connected
}

private fun anyController(manager: InputManager): Boolean =
    manager.inputDeviceIds.any { Gamepads.isController(manager.getInputDevice(it)) }
