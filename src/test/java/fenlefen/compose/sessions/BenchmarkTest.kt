/*
 * Checks how Benchmark.compareRuns turns a list of A and B runs into a verdict, a run order,
 * per-pair FPS differences and warnings. run builds each BenchRun with a rising sequence number
 * and fixed values for every field except side, FPS, duration, driver and frame generation.
 */
package fenlefen.compose.sessions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BenchmarkTest {
    private var t = 0L
    /**
     * t is incremented on each call so every run gets a distinct, increasing second argument; the
     * fourth argument is always fps minus 5.
     */
    private fun run(side: Char, fps: Int, seconds: Int = 120, driver: String = "Turnip", fg: Boolean = false) =
        BenchRun(side, ++t, fps, fps - 5, 40, seconds, driver, fg, 30, listOf(0), 0, listOf(60), true)

    @Test fun fasterSlowerAndNotEnough() {
        // In the order ABBA the pairs are (A30, B36) and (B35, A31), which give deltas 6 and 4.
        // The medians are A 30.5 and B 35.5, and 5 / 30.5 is about 16.4%, which gives Faster(16).
        val faster = Benchmark.compareRuns(listOf(run('A', 30), run('B', 36), run('B', 35), run('A', 31)))
        assertEquals(Benchmark.Verdict.Faster(16), faster.outcome)
        assertEquals("ABBA", faster.order)
        assertTrue(faster.balanced)
        assertEquals(listOf(6, 4), faster.pairDeltas)
        assertEquals(30.5, faster.a!!.medianFps, 0.01)

        val slower = Benchmark.compareRuns(listOf(run('A', 60), run('B', 50), run('A', 60), run('B', 50)))
        // The medians are A 60 and B 50, and 10 / 60 is about 16.7%, which rounds to Slower(17).
        assertEquals(Benchmark.Verdict.Slower(17), slower.outcome)

        val one = Benchmark.compareRuns(listOf(run('A', 30), run('B', 40)))
        assertEquals(Benchmark.Verdict.NotEnough, one.outcome)
        // Two runs are below MIN_RUNS, so there is no verdict and a TooFew note.
        assertEquals(listOf(Benchmark.Warning.TooFew(Benchmark.MIN_RUNS)), one.notes)
        assertEquals(Benchmark.Verdict.NotEnough, Benchmark.compareRuns(listOf(run('A', 30))).outcome)
    }

    @Test fun unfairComparisonsAskForFixesOrDisagree() {
        val twoChanges = Benchmark.compareRuns(
            listOf(run('A', 30), run('B', 40, driver = "System", fg = true), run('A', 30), run('B', 40, driver = "System", fg = true)),
        )
        // B changes both the driver and frame generation, and the two differences give
        // MoreThanOne(2) and a verdict that asks for fixes.
        assertEquals(Benchmark.Verdict.FixWarnings, twoChanges.outcome)
        assertEquals(listOf(Benchmark.Dimension.DRIVER, Benchmark.Dimension.FRAME_GENERATION), twoChanges.changes.map { it.dimension })
        assertTrue(Benchmark.Warning.MoreThanOne(2) in twoChanges.notes)

        // A single 10-second run is enough to require fixes before a verdict.
        val short = Benchmark.compareRuns(listOf(run('A', 30, seconds = 10), run('B', 40), run('A', 30), run('B', 40)))
        assertEquals(Benchmark.Verdict.FixWarnings, short.outcome)

        // The A side mixes two drivers, which gives Mixed(DRIVER).
        val mixed = Benchmark.compareRuns(listOf(run('A', 30), run('B', 40), run('A', 30, driver = "System"), run('B', 40)))
        assertTrue(Benchmark.Warning.Mixed(Benchmark.Dimension.DRIVER) in mixed.notes)

        // The first pair gives B +15 and the second gives B -2, so one pair favours each side:
        // Disagree(1, 1).
        val disagree = Benchmark.compareRuns(listOf(run('A', 30), run('B', 45), run('A', 40), run('B', 38)))
        assertEquals(Benchmark.Verdict.Disagree(1, 1), disagree.outcome)
        // The medians are 60 and 60.5, a difference small enough to count as Same.
        assertEquals(Benchmark.Verdict.Same, Benchmark.compareRuns(listOf(run('A', 60), run('B', 60), run('B', 61), run('A', 60))).outcome)
    }
}
