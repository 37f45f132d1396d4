/*
 * The timeline of one run: events such as a split-screen change or a user marker, each stamped
 * with the time since the run started. The log keeps the newest events first and counts the
 * oldest ones it let go once full.
 */
package fenlefen.compose.sessions

import java.util.Locale
import kotlinx.serialization.Serializable

/** One timeline entry: [atMs] since the run started, a [kind] such as "marker", and its detail. */
@Serializable
data class RunEvent(
    val atMs: Long,
    val kind: String,
    val detail: String = "",
)

@Serializable
data class RunEventLog(
    /** Newest first. */
    val events: List<RunEvent> = emptyList(),
    /** How many older events were let go to keep the log at [MAX_EVENTS]. */
    val dropped: Int = 0,
) {
    /** This log with [event] added in front; past [MAX_EVENTS] the oldest are dropped and counted. */
    operator fun plus(event: RunEvent): RunEventLog {
        val all = listOf(event) + events
        val over = (all.size - MAX_EVENTS).coerceAtLeast(0)
        return RunEventLog(all.take(MAX_EVENTS), dropped + over)
    }

    companion object {
        const val MAX_EVENTS: Int = 200
    }
}

/** Words for the events the host records, and whether their detail says more than the run does. */
private val EVENT_TEXT = mapOf(
    "launch" to ("Started" to true),
    "first_frame" to ("First frame" to false),
    "exit" to ("Left the game" to false),
    "mark" to ("Moment marked" to false),
    "state_loaded" to ("State loaded" to true),
    "disc" to ("Disc changed" to true),
    "split" to ("Split screen" to true),
    "rollback" to ("Settings rolled back" to true),
)

/**
 * One line for [ev]: the time since the run started ("m:ss", or "h:mm:ss" past an hour), a space,
 * then the event in words (an unknown kind as it is) and, when there is one worth telling, its detail.
 */
fun describeEvent(ev: RunEvent): String {
    val total = ev.atMs.coerceAtLeast(0) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    val time = if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
    else String.format(Locale.ROOT, "%d:%02d", m, s)
    val (name, detail) = EVENT_TEXT[ev.kind] ?: (ev.kind to true)
    val text = if (ev.detail.isBlank() || !detail) name else "$name: ${ev.detail}"
    return "$time $text"
}
