/*
 * Wraps the activity's chooseMenuQuit as a Boolean-taking function value that forwards its flag.
 */
package fenlefen.compose

/** Forwards to [EmulatorHostActivity.chooseMenuQuit] on the bound activity. */
internal class ChooseMenuQuitRef(
    private val activity: EmulatorHostActivity
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = activity.chooseMenuQuit(p1)
}
