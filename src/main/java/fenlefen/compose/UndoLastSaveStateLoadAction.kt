/*
 * Adapts the activity's undoLastSaveStateLoad into a no-argument callback that the save-states
 * panel invokes for undo.
 */
package fenlefen.compose

internal class UndoLastSaveStateLoadAction(
    private val receiver: Any?,
) : Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be an EmulatorHostActivity.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).undoLastSaveStateLoad()
    }
}
