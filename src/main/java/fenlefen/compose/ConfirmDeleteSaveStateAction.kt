/*
 * Adapts the activity's confirmDeleteSaveState into a no-argument callback that the panel invokes
 * once a delete is confirmed.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmDeleteSaveStateAction(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    EmulatorHostActivity::class.java,
    "confirmDeleteSaveState",
    "confirmDeleteSaveState()V",
    0,
),
    Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be an EmulatorHostActivity.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).confirmDeleteSaveState()
    }
}
