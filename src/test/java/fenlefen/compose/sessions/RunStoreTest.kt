/*
 * Checks RunStore, which records app runs in a directory and reads time through an injected clock.
 * begin opens a run, running and heartbeat add the title, driver and performance, saveEvents
 * stores an event log, and a new store on the same directory reads all of it back. reconcile
 * closes runs that are still open, using process exit records matched by pid.
 */
package fenlefen.compose.sessions

import fenlefen.compose.driver.DriverIdentity
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RunStoreTest {
    private fun driver() = DriverIdentity(label = "Turnip 24.1", gpu = "Adreno 740")

    private val dir: File = Files.createTempDirectory("runs").toFile()
    private var clock = 1_000_000L
    /**
     * The clock is read through a lambda, so a test moves time forward by changing the field.
     */
    private fun store() = RunStore(dir) { clock }

    @Test fun aRunBegunRunningAndLeftIsReadBackAfterReopening() {
        val s = store()
        val run = s.begin("library", "/sdcard/games/halo.iso", "0.5.0", pid = 77)
        clock += 5_000
        s.running(run.runId, "4D5307E6", driver(), "E0000ABCD", listOf("default.xex:1f2e"), mapOf("GPU|scale" to "2"))
        clock += 60_000
        val perf = RunPerformance(sampledSeconds = 60, fpsSeconds = mapOf(30 to 60L))
        s.heartbeat(run.runId, perf, driver(), listOf("default.xex:1f2e"))
        clock += 1_000
        s.saveEvents(run.runId, RunEventLog() + RunEvent(2_000, "marker"))

        val again = store()
        val read = again.runs().single()
        // A run that was never ended explicitly reads back as ENDED when the store is reopened.
        assertEquals(RunState.ENDED, read.state)
        assertEquals(perf, read.performance)
        assertEquals("Turnip 24.1", read.driver?.label)
        // Play time runs from running to the last write: 60_000 + 1_000 ms. The 5_000 ms before
        // running is not counted.
        assertEquals(61_000L, read.playedMs)
        assertEquals(listOf(RunEvent(2_000, "marker")), again.events(run.runId)?.events)
        // The lookup finds the run although the title id is given in lowercase.
        assertEquals(run.runId, again.lastRun("4d5307e6")?.runId)
        assertEquals(mapOf("4D5307E6" to "/sdcard/games/halo.iso"), lastGamePaths(again.runs()))
        assertEquals(61_000L, titleActivityOf(again.runs()).single().playedMs)
    }

    @Test fun reconcileEndsOpenRunsFromTheirProcessFates() {
        val s = store()
        val crashed = s.begin("library", "content://x", "0.5.0", pid = 10)
        s.running(crashed.runId, "AAAA0001", driver(), null, emptyList(), null)
        val killed = s.begin("library", "content://y", "0.5.0", pid = 11)
        val early = s.begin("shortcut", "content://z", "0.5.0", pid = 12)
        // Each RunFate carries a pid, a reason and a time. The fate for pid 11 is dated one
        // millisecond before the current clock.
        s.reconcile(listOf(RunFate(10, 5, clock + 10), RunFate(12, 1, clock + 10), RunFate(11, 4, clock - 1)))

        val byId = s.runs().associateBy { it.runId }
        // pid 10 had reached running, and its fate makes the run FAILED with exitReason 5.
        assertEquals(RunState.FAILED, byId.getValue(crashed.runId).state)
        assertEquals(5, byId.getValue(crashed.runId).exitReason)
        // The only fate of pid 11 came before the run began, so it belongs to another process.
        assertEquals(RunState.INTERRUPTED, byId.getValue(killed.runId).state)
        // pid 12 never reported running, and its fate makes the run CLOSED_EARLY.
        assertEquals(RunState.CLOSED_EARLY, byId.getValue(early.runId).state)
        // runs() lists runs with the newest first.
        assertEquals(listOf(early.runId, killed.runId, crashed.runId), s.runs().map { it.runId })
        // No event log was saved for this run, so events returns null.
        assertNull(s.events(killed.runId))
    }
}
