/*
 * Bundles the dependencies for editing gamepad globals into an object that is itself a function,
 * so callers pass one value.
 */
package fenlefen.compose.ui.controls

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadGlobalsDto
import fenlefen.compose.ui.design.XdToastState

internal class EditGlobalsHandler(
    private val scope: CoroutineScope,
    private val layouts: GamepadController,
    private val toast: XdToastState,
    private val context: Context,
) : (GamepadGlobalsDto.() -> GamepadGlobalsDto) -> Unit {
    /**
     * The edit maps one globals DTO to another, and editGlobals receives it together with every
     * captured dependency.
     */
    override fun invoke(edit: GamepadGlobalsDto.() -> GamepadGlobalsDto) {
        editGlobals(scope, layouts, toast, context, edit)
    }
}
