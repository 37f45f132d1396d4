/*
 * Wraps the activity's chooseMenuOption as a two-argument function value; each invoke forwards
 * both arguments unchanged.
 */
package fenlefen.compose

import fenlefen.compose.ui.ingame.InGameAction

/** Forwards to [EmulatorHostActivity.chooseMenuOption] on the bound activity. */
internal class ChooseMenuOptionRef(
    private val activity: EmulatorHostActivity
) : (InGameAction, Int) -> Unit {
    override fun invoke(p1: InGameAction, p2: Int) = activity.chooseMenuOption(p1, p2)
}
