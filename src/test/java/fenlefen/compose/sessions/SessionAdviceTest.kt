/*
 * Checks which rule SessionAdvice.adviceFor gives a run, judged from its performance, state and
 * driver library. It also checks that applying advice writes into the game's config file and that
 * undo restores the values apply replaced, including removing keys that did not exist before.
 */
package fenlefen.compose.sessions

import fenlefen.compose.driver.DriverIdentity
import fenlefen.compose.sessions.SessionAdvice.Rule
import fenlefen.compose.settings.ConfigStore
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionAdviceTest {
    /**
     * Builds a SessionRun that differs only in performance, state and driver library.
     */
    private fun run(perf: RunPerformance?, state: RunState = RunState.ENDED, driver: String = "") =
        SessionRun("r", "library", "/g.iso", "1", 1, 0, state, "4D5307E6", DriverIdentity("d", library = driver), performance = perf)

    /**
     * The baseline is 100 seconds at 30 FPS, every frame in the sixth frame-time bucket, and an
     * FPS limit of 30; it gets no advice.
     */
    private val even = RunPerformance(fpsSeconds = mapOf(30 to 100L), frameTimeCounts = listOf(0, 0, 0, 0, 0, 100), fpsLimits = listOf(30))

    private fun rules(r: SessionRun) = SessionAdvice.adviceFor(r).map { it.rule }

    @Test fun eachRunGetsItsRule() {
        // A starting battery temperature of 45 with no FPS limit gives HEAT_LIMIT.
        assertEquals(listOf(Rule.HEAT_LIMIT), rules(run(even.copy(batteryStartC = 45, fpsLimits = listOf(0)))))
        // Two frames in a much slower bucket give PIPELINES.
        assertEquals(listOf(Rule.PIPELINES), rules(run(even.copy(frameTimeCounts = listOf<Long>(0, 0, 0, 0, 0, 98, 0, 0, 0, 0, 0, 0, 2)))))
        assertEquals(listOf(Rule.SYSTEM_DRIVER), rules(run(null, RunState.FAILED, "libvulkan_freedreno.so")))
        assertEquals(emptyList<Rule>(), rules(run(even)))
    }

    @Test fun undoPutsBackWhatApplyReplaced() {
        val store = ConfigStore(Files.createTempDirectory("cfg").toFile())
        store.openGameConfig("4D5307E6").apply { setString("GPU", "framerate_limit", "0") }.close()
        // apply returns the previous values; here it sets framerate_limit to 30.
        val old = SessionAdvice.apply(store, SessionAdvice.adviceFor(run(even.copy(batteryStartC = 45, fpsLimits = listOf(0)))).single())
        assertEquals("30", store.openGameConfig("4D5307E6").getString("GPU", "framerate_limit"))
        SessionAdvice.undo(store, old)
        assertEquals("0", store.openGameConfig("4D5307E6").getString("GPU", "framerate_limit"))
        SessionAdvice.undo(store, SessionAdvice.apply(store, SessionAdvice.Advice(Rule.SCALE, mapOf("GPU|draw_resolution_scale_x" to "1"), "4D5307E6")))
        // The key was absent before apply, so undo removes it instead of writing a value.
        assertNull(store.openGameConfig("4D5307E6").getString("GPU", "draw_resolution_scale_x"))
    }
}
