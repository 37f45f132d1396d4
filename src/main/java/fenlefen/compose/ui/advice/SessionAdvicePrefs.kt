/*
 * Stores session-advice delivery settings in one private SharedPreferences file. Each getter reads
 * its key fresh on every call, and each setter writes through the edit extension, which applies
 * changes asynchronously. Mode falls back to ALWAYS, and muting rewrites the whole stored set. The
 * quiet flag is held only in memory.
 */
package fenlefen.compose.ui.advice

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import fenlefen.compose.sessions.SessionAdvice

/**
 * Tiny preference wrapper for [SessionAdvice] delivery.
 *
 * - Mode: how advice is presented.
 * - Mute keys: suppressed advice keys.
 * - Reviewed: the single most recent session already shown.
 * - Performance: when performance advice was last shown for a title.
 * - Quiet-until-restart: in-memory flag (volatile, not persisted).
 */
object SessionAdvicePrefs {
    private const val PREFS = "session_advice"

    /**
     * Volatile so a write on one thread is seen by others; the flag returns to false whenever the
     * process restarts.
     */
    @Volatile
    private var quiet: Boolean = false

    val quietUntilRestart: Boolean get() = quiet

    fun setQuietUntilRestart(value: Boolean) {
        quiet = value
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun mode(context: Context): SessionAdvice.Mode =
        runCatching {
            val raw = prefs(context).getString("mode", null)
            // A missing value and an unrecognised stored name both give ALWAYS, because valueOf
            // throws on unknown names and runCatching absorbs it.
            SessionAdvice.Mode.valueOf(raw ?: "ALWAYS")
        }.getOrDefault(SessionAdvice.Mode.ALWAYS)

    fun setMode(context: Context, mode: SessionAdvice.Mode) {
        prefs(context).edit { putString("mode", mode.name) }
    }

    /** Id of the last session already shown to the user. */
    fun reviewed(context: Context): String? =
        prefs(context).getString("reviewed", null)

    fun setReviewed(context: Context, runId: String) {
        prefs(context).edit { putString("reviewed", runId) }
    }

    /** The set of suppressed advice keys. */
    fun muted(context: Context): Set<String> =
        prefs(context).getStringSet("muted", null)?.toSet().orEmpty()

    fun mute(context: Context, key: String) {
        // Reads the current set and stores a new set with the key added; muting an already muted
        // key leaves the set unchanged.
        prefs(context).edit { putStringSet("muted", muted(context) + key) }
    }

    /** When performance advice was last shown for a title, or 0 if never. */
    fun lastPerformanceShown(context: Context, titleId: String): Long =
        prefs(context).getLong("perf@${titleId.uppercase()}", 0)

    fun performanceShown(context: Context, titleId: String, at: Long) {
        // Keys are uppercased, so "ab12" and "AB12" share the single timestamp key perf@AB12.
        prefs(context).edit { putLong("perf@${titleId.uppercase()}", at) }
    }
}
