/*
 * Sets the producer's value once per call, replacing any earlier value, and sets it to null when
 * run is null.
 */
package fenlefen.compose.ui.game

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.sessions.SessionRuns

/**
 * Loads the event log of [run]. When [run] is the card's own run and
 * [lastEvents] is present, that log is reused; otherwise the log is read
 * from the store on the IO dispatcher, yielding null if reading fails.
 */
internal suspend fun ProduceStateScope<RunEventLog?>.ProduceRunEvents(
    run: SessionRun?,
    cards: GameCards,
    lastEvents: RunEventLog?,
) {
    value = run?.let {
        // The cached log is reused only for a run whose runId matches the card's own run.
        if (it.runId == cards.run?.runId && lastEvents != null) {
            lastEvents
        } else {
            withContext(Dispatchers.IO) {
                // A failed read cannot be told apart from having no run.
                runCatching { SessionRuns.store().events(it.runId) }.getOrNull()
            }
        }
    }
}
