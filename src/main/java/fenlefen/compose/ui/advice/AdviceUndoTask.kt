/*
 * Reverts one applied piece of advice on the IO dispatcher, then drops its rule's entry from the
 * snapshot map that AdviceApplyTask fills.
 */
package fenlefen.compose.ui.advice

import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import fenlefen.compose.sessions.SessionAdvice

/**
 * Undo task that clears the rule once the undo has returned.
 */
internal class AdviceUndoTask(
    private val applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    private val advice: SessionAdvice.Advice,
    private val doUndo: (Map<String, String>) -> Unit,
    private val done: Map<String, String>,
) {
    /** Runs the undo off the main thread and clears the rule from [applied]. */
    suspend fun execute() {
        withContext(Dispatchers.IO) { AdviceUndoer(doUndo, done).undo() }
        // The removal runs only after the undo returns normally, so if doUndo throws, the
        // exception propagates and the entry stays.
        applied.remove(advice.rule)
    }
}
