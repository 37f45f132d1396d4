/*
 * Bundles the options store and UI dependencies into an object that is itself a function, so
 * callers pass only the options edit.
 */
package fenlefen.compose.ui.controls

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.ControlOptionsStore
import fenlefen.compose.ui.design.XdToastState

internal class EditOptionsHandler(
    private val scope: CoroutineScope,
    private val optionsStore: ControlOptionsStore,
    private val toast: XdToastState,
    private val context: Context,
) : (ControlOptions.() -> ControlOptions) -> Unit {
    /**
     * The edit maps one ControlOptions value to another, and editOptions receives it together with
     * the store.
     */
    override fun invoke(edit: ControlOptions.() -> ControlOptions) {
        editOptions(scope, optionsStore, toast, context, edit)
    }
}
