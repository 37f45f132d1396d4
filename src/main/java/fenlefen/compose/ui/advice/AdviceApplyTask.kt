/*
 * Applies one piece of advice on the IO dispatcher and stores the returned map in a snapshot map
 * keyed by the advice's rule, which AdviceUndoTask later clears.
 */
package fenlefen.compose.ui.advice

import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import fenlefen.compose.sessions.SessionAdvice

/**
 * Apply task that reads the rule before it runs and commits the result
 * after it finishes.
 */
internal class AdviceApplyTask(
    private val applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    private val advice: SessionAdvice.Advice,
    private val doApply: (SessionAdvice.Advice) -> Map<String, String>,
) {
    /** Applies the advice off the main thread and records its result under the rule. */
    suspend fun execute() {
        val rule = advice.rule
        val result = withContext(Dispatchers.IO) { AdviceApplier(doApply, advice).apply() }
        // The result is stored back on the caller's dispatcher, and applying again under the same
        // rule replaces the earlier map.
        applied[rule] = result
    }
}
