/*
 * Adapts the activity's loadSelectedSlot into a no-argument callback that the save-states panel
 * can hold and call.
 */
package fenlefen.compose

internal class LoadSelectedSlotAction(
    private val receiver: Any?,
) : Function0<Unit> {
    /**
     * Built with anything but an EmulatorHostActivity, this fails with a cast error.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).loadSelectedSlot()
    }
}
