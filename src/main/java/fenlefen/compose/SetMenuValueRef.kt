/*
 * Wraps the activity's setMenuValue as a function value taking an action and a Float, forwarded
 * unchanged.
 */
package fenlefen.compose

import fenlefen.compose.ui.ingame.InGameAction

/** Forwards to [EmulatorHostActivity.setMenuValue] on the bound activity. */
internal class SetMenuValueRef(
    private val activity: EmulatorHostActivity
) : (InGameAction, Float) -> Unit {
    override fun invoke(p1: InGameAction, p2: Float) = activity.setMenuValue(p1, p2)
}
