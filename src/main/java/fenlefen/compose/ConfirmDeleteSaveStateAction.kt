/*
 * Adapts the activity's confirmDeleteSaveState into a no-argument callback that the panel invokes
 * once a delete is confirmed.
 */
package fenlefen.compose

internal class ConfirmDeleteSaveStateAction(
    private val receiver: Any?,
) : Function0<Unit> {
    /**
     * The receiver is cast on every call, so it must be an EmulatorHostActivity.
     */
    override fun invoke() {
        (receiver as EmulatorHostActivity).confirmDeleteSaveState()
    }
}
