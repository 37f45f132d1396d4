/*
 * Wraps the activity's finishMenuValue as a one-argument function value that forwards the action
 * unchanged.
 */
package fenlefen.compose

import fenlefen.compose.ui.ingame.InGameAction

/** Forwards to [EmulatorHostActivity.finishMenuValue] on the bound activity. */
internal class FinishMenuValueRef(
    private val activity: EmulatorHostActivity
) : (InGameAction) -> Unit {
    override fun invoke(p1: InGameAction) = activity.finishMenuValue(p1)
}
