/*
 * Lets an UpdateState's cancel be passed as any () -> Unit callback.
 */
package fenlefen.compose.updater

/** Cancels the in-flight update through [UpdateState.cancel]. */
internal class UpdateStateCancelAction(
    private val receiver: UpdateState,
) : () -> Unit {
    override fun invoke() {
        receiver.cancel()
    }
}
