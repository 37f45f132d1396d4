/*
 * Bundles the dependencies for editing gamepad layouts into an object that is itself a function,
 * so callers pass one value.
 */
package fenlefen.compose.ui.controls

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.ui.design.XdToastState

internal class EditLayoutsHandler(
    private val scope: CoroutineScope,
    private val layouts: GamepadController,
    private val toast: XdToastState,
    private val context: Context,
) : (GamepadConfigDto.() -> GamepadConfigDto) -> Unit {
    /**
     * The edit maps one config DTO to another, and editLayouts receives it together with every
     * captured dependency.
     */
    override fun invoke(edit: GamepadConfigDto.() -> GamepadConfigDto) {
        editLayouts(scope, layouts, toast, context, edit)
    }
}
