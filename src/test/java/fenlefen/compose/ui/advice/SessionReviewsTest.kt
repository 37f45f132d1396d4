/*
 * Checks SessionReviews.look against runs recorded through SessionRuns.store in Robolectric's
 * application context. hotRun records a run by calling begin, running, heartbeat and saveEvents in
 * that order. look runs the suspending review with a lookup that pairs each id with "Game". The
 * tests cover the advice mode and rule muting, and check that looking does not close a run that
 * has no exit record.
 */
package fenlefen.compose.ui.advice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.RunPerformance
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.sessions.SessionRuns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionReviewsTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** Records a finished run that started hot with no frame-rate limit. */
    private fun hotRun() {
        // init is called before store() every time a run is recorded, so both tests can record
        // into the store.
        SessionRuns.init(ctx)
        val s = SessionRuns.store()
        val run = s.begin("library", "/g.iso", "1", 1)
        s.running(run.runId, "4D5307E6", DriverIdentity("d"), null, emptyList(), null)
        // A start battery value of 45 with 60 seconds at 30 fps is the recorded performance the
        // test expects HEAT_LIMIT to flag.
        s.heartbeat(run.runId, RunPerformance(fpsSeconds = mapOf(30 to 60L), batteryStartC = 45), DriverIdentity("d"), emptyList())
        s.saveEvents(run.runId, RunEventLog())
    }

    private fun look() = runBlocking { SessionReviews.look(ctx) { id, _ -> id to "Game" } }

    @Test fun neverModeAndMutedRulesShowNothing() {
        hotRun()
        SessionAdvicePrefs.setMode(ctx, SessionAdvice.Mode.NEVER)
        assertNull(look())
        SessionAdvicePrefs.setMode(ctx, SessionAdvice.Mode.ALWAYS)
        assertEquals(listOf(SessionAdvice.Rule.HEAT_LIMIT), look()?.advice?.map { it.rule })
        // A fresh hot run is recorded before muting, so the null that follows comes from the mute.
        hotRun()
        // The key is built with the title id in lower case, while the run recorded it in upper
        // case.
        SessionAdvicePrefs.mute(ctx, SessionAdvice.ruleKey(SessionAdvice.Rule.HEAT_LIMIT, "4d5307e6"))
        assertNull(look())
    }

    @Test fun aRunWhoseProcessLeftNoExitRecordStaysOpen() {
        SessionRuns.init(ctx)
        val s = SessionRuns.store()
        val run = s.begin("library", "/g.iso", "1", 4242)
        // Unlike hotRun, no heartbeat or events are saved for this run.
        s.running(run.runId, "4D5307E6", DriverIdentity("d"), null, emptyList(), null)
        // The game still plays in another window while the library looks.
        look()
        // final is false when look left the run open.
        assertFalse(s.runs().single { it.runId == run.runId }.state.final)
    }
}
