/*
 * Finds the session to review: the newest finished run not reviewed yet (open runs whose processes
 * have a recorded fate are first ended by it, so a crash is reviewed when the player is back, while a
 * game still running stays open), when the advice mode
 * lets it through (NEVER shows nothing, ERRORS only failed or interrupted runs) and advice is not
 * quiet until restart. Its advice comes from the rules of sessions.SessionAdvice, less the muted
 * keys (the rule for this game, the whole game, the rule everywhere); performance advice waits a
 * day per game. The run is marked reviewed whether or not advice is left.
 */
package fenlefen.compose.ui.advice

import android.content.Context
import fenlefen.compose.sessions.RunState
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.sessions.SessionRuns

object SessionReviews {
    /** Performance advice is shown at most once per game in this time. */
    private const val PERFORMANCE_COOLDOWN_MS = 24L * 60 * 60 * 1000
    private val PERFORMANCE = setOf(SessionAdvice.Rule.SCALE, SessionAdvice.Rule.STEADY, SessionAdvice.Rule.PIPELINES)

    suspend fun look(context: Context, gameName: suspend (String, String) -> Pair<String, String>): SessionReview? {
        val mode = SessionAdvicePrefs.mode(context)
        if (mode == SessionAdvice.Mode.NEVER || SessionAdvicePrefs.quietUntilRestart) return null
        SessionRuns.store().reconcile(SessionRuns.fates(context), onlyRecorded = true)
        val run = SessionRuns.store().runs().filter { it.state.final && it.titleId != null }.maxByOrNull { it.startedAt } ?: return null
        if (run.runId == SessionAdvicePrefs.reviewed(context)) return null
        SessionAdvicePrefs.setReviewed(context, run.runId)
        if (mode == SessionAdvice.Mode.ERRORS && run.state != RunState.FAILED && run.state != RunState.INTERRUPTED) return null
        val titleId = run.titleId!!
        val muted = SessionAdvicePrefs.muted(context)
        if (SessionAdvice.gameKey(titleId) in muted) return null
        val now = System.currentTimeMillis()
        val cooling = now - SessionAdvicePrefs.lastPerformanceShown(context, titleId) < PERFORMANCE_COOLDOWN_MS
        val advice = SessionAdvice.adviceFor(run)
            .filter { SessionAdvice.ruleKey(it.rule, titleId) !in muted && it.rule.id !in muted }
            .filter { !(cooling && it.rule in PERFORMANCE) }
        if (advice.isEmpty()) return null
        if (advice.any { it.rule in PERFORMANCE }) SessionAdvicePrefs.performanceShown(context, titleId, now)
        val (tid, name) = gameName(titleId, run.gameUri)
        return SessionReview(run, tid, name, advice)
    }
}
