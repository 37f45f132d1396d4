/*
 * Binds the overlay setting, globals, editing state and gamepad dependencies into a Boolean
 * callback, so a switch can toggle the overlay by passing only the new value.
 */
package fenlefen.compose.ui.controls

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadGlobalsDto
import fenlefen.compose.settings.Setting
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.settings.GlobalSettingsEditing

internal class SetOverlayHandler(
    private val overlaySetting: Setting,
    private val globals: GamepadGlobalsDto,
    private val editing: GlobalSettingsEditing,
    private val scope: CoroutineScope,
    private val layouts: GamepadController,
    private val toast: XdToastState,
    private val context: Context,
) : (Boolean) -> Unit {
    /**
     * Every call forwards the globals captured at construction, not a fresh read, along with the
     * enabled flag.
     */
    override fun invoke(enabled: Boolean) {
        setOverlay(overlaySetting, globals, editing, scope, layouts, toast, context, enabled)
    }
}
