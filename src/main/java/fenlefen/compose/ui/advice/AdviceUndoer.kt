/*
 * Wraps a single call of the undo callback so that it can run inside a coroutine.
 */
package fenlefen.compose.ui.advice

/**
 * Invokes [doUndo] on [done].
 */
internal class AdviceUndoer(
    private val doUndo: (Map<String, String>) -> Unit,
    private val done: Map<String, String>,
) {
    /** Hands [done] to [doUndo]. */
    suspend fun undo() {
        doUndo(done)
    }
}
