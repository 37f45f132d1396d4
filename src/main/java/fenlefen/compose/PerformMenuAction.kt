/*
 * Turns the activity's performMenuAction into an (InGameAction) -> Unit callback that in-game UI
 * can hold and call.
 */
package fenlefen.compose

import fenlefen.compose.ui.ingame.InGameAction

internal class PerformMenuAction(
    private val receiver: Any?,
) : Function1<InGameAction, Unit> {
    /**
     * The receiver is cast on each call, so it must be an EmulatorHostActivity.
     */
    override fun invoke(action: InGameAction) {
        (receiver as EmulatorHostActivity).performMenuAction(action)
    }
}
