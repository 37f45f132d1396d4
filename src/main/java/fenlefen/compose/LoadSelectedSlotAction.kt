/*
 * Adapts the activity's loadSelectedSlot into a no-argument callback that the save-states panel
 * can hold and call.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadSelectedSlotAction(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    EmulatorHostActivity::class.java,
    "loadSelectedSlot",
    "loadSelectedSlot()V",
    0,
),
    Function0<Unit> {
    /**
     * Built with anything but an EmulatorHostActivity, this fails with a cast error.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).loadSelectedSlot()
    }
}
