/*
 * Wraps the activity's adjustMenuAction as a two-argument function value that menu callbacks can
 * hold and invoke.
 */
package fenlefen.compose

import fenlefen.compose.ui.ingame.InGameAction

/** Forwards to [EmulatorHostActivity.adjustMenuAction] on the bound activity. */
internal class AdjustMenuActionRef(
    private val activity: EmulatorHostActivity
) : (InGameAction, Int) -> Unit {
    override fun invoke(p1: InGameAction, p2: Int) = activity.adjustMenuAction(p1, p2)
}
