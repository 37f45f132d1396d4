/*
 * Adapts the activity's undoLastSaveStateLoad into a no-argument callback that the save-states
 * panel invokes for undo.
 */
package fenlefen.compose

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UndoLastSaveStateLoadAction(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    EmulatorHostActivity::class.java,
    "undoLastSaveStateLoad",
    "undoLastSaveStateLoad()V",
    0,
),
    Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be an EmulatorHostActivity.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).undoLastSaveStateLoad()
    }
}
