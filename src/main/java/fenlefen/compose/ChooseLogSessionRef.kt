/*
 * Wraps the activity's chooseLogSession as an Int-taking function value; the Int passes through
 * unchanged.
 */
package fenlefen.compose

/** Forwards to [EmulatorHostActivity.chooseLogSession] on the bound activity. */
internal class ChooseLogSessionRef(
    private val activity: EmulatorHostActivity
) : (Int) -> Unit {
    override fun invoke(p1: Int) = activity.chooseLogSession(p1)
}
