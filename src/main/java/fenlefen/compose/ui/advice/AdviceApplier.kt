package fenlefen.compose.ui.advice

import fenlefen.compose.sessions.SessionAdvice

/**
 * Invokes [doApply] on [advice].
 */
internal class AdviceApplier(
    private val doApply: (SessionAdvice.Advice) -> Map<String, String>,
    private val advice: SessionAdvice.Advice,
) {
    /** Applies the advice, returning the map [doApply] produces. */
    suspend fun apply(): Map<String, String> = doApply(advice)
}
