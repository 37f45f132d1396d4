/*
 * Wraps a call to save as a no-argument function value. It holds the MutableState itself, so each
 * call saves whatever config is current at that moment.
 */
package fenlefen.compose.gamepad

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.ui.design.XdToastState

internal class SaveAction(
    private val scope: CoroutineScope,
    private val controller: GamepadController,
    private val onDone: () -> Unit,
    private val toast: XdToastState,
    private val context: Context,
    private val working: MutableState<GamepadConfigDto>,
) : Function0<Unit> {
    /**
     * Every invocation forwards the same captured arguments.
     */
    override fun invoke() {
        save(scope, controller, onDone, toast, context, working)
    }
}
