/*
 * Adapts the activity's saveToSelectedSlot into a no-argument callback that the save-states panel
 * can hold and call.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SaveToSelectedSlotAction(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    EmulatorHostActivity::class.java,
    "saveToSelectedSlot",
    "saveToSelectedSlot()V",
    0,
),
    Function0<Unit> {
    /**
     * Built with anything but an EmulatorHostActivity, this fails with a cast error.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).saveToSelectedSlot()
    }
}
