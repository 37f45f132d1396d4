/*
 * Gathers frame pacing for the in-game performance panel. Frame times are kept for a recent
 * window and, as counts per bound, for the whole run; fps readings give the run's median and low.
 * Times are shown as bounds ("< 17 ms"): a measured time is rounded up to the next of a fixed set
 * of frame-time steps, so noise does not make the numbers flicker.
 */
package fenlefen.compose.core

class PerformancePanel(private val recentWindowMs: Long = 10_000L) {

    enum class Setting { DRIVER, SCALING, FRAME_GENERATION, FPS_LIMIT, PERFORMANCE_MODE }

    data class Recent(val medianUnderMs: Int, val p99UnderMs: Int, val stutters: Boolean)

    data class Run(val p99UnderMs: Int)

    data class Snapshot(
        val recent: Recent?,
        val recentSeconds: Int,
        val fpsMedian: Int?,
        val fpsLow: Int?,
        val run: Run?,
        val pipelines: Long?,
        val pipelineMs: Long?,
        val audioConcealed: Long?,
        val audioBlocks: Long?,
        val thermal: ThermalWatch.Level,
        val headroom: Float?,
        val settings: List<Pair<Setting, String>>,
        val changedTotal: Int,
        val changed: List<String>,
    )

    private val recent = ArrayDeque<Pair<Long, Double>>()
    private val runCounts = IntArray(BOUNDS_MS.size + 1)
    private val fpsReadings = ArrayList<Double>()

    /** One frame-time reading (and the fps at that moment) taken at [nowMs]. */
    @Synchronized
    fun record(nowMs: Long, frameMs: Double, fps: Double) {
        if (frameMs > 0 && frameMs.isFinite()) {
            recent.addLast(nowMs to frameMs)
            runCounts[boundIndex(frameMs)]++
        }
        while (recent.isNotEmpty() && recent.first().first < nowMs - recentWindowMs) recent.removeFirst()
        if (fps > 0 && fps.isFinite()) fpsReadings += fps
    }

    @Synchronized
    fun snapshot(
        pipelines: Long?,
        pipelineMs: Long?,
        audioConcealed: Long?,
        audioBlocks: Long?,
        thermal: ThermalWatch.Level,
        headroom: Float?,
        settings: List<Pair<Setting, String>>,
        changed: List<String>,
        changedTotal: Int = changed.size,
    ): Snapshot {
        val times = recent.map { it.second }.sorted()
        val recentPacing = if (times.isEmpty()) null else {
            val median = times[times.size / 2]
            val p99 = times[((times.size - 1) * 99) / 100]
            Recent(underMs(median), underMs(p99), times.last() > median * STUTTER_FACTOR)
        }
        val fps = fpsReadings.sorted()
        val total = runCounts.sum()
        val run = if (total == 0) null else {
            // The bound under which 99 % of the run's frames fall.
            var seen = 0
            val index = runCounts.indices.first { seen += runCounts[it]; seen * 100 >= total * 99 }
            Run(if (index < BOUNDS_MS.size) BOUNDS_MS[index] else OVER)
        }
        return Snapshot(
            recent = recentPacing,
            recentSeconds = (recentWindowMs / 1000).toInt(),
            fpsMedian = fps.takeIf { it.isNotEmpty() }?.let { it[it.size / 2].toInt() },
            fpsLow = fps.takeIf { it.isNotEmpty() }?.let { it[(it.size - 1) / 100].toInt() },
            run = run,
            pipelines = pipelines,
            pipelineMs = pipelineMs,
            audioConcealed = audioConcealed,
            audioBlocks = audioBlocks,
            thermal = thermal,
            headroom = headroom,
            settings = settings,
            changedTotal = changedTotal,
            changed = changed,
        )
    }

    companion object {
        /** Frame-time steps in ms: 240, 144, 120, 90, 60, 45, 40, 30, 20, 15 and 10 fps, then slower. */
        val BOUNDS_MS = intArrayOf(5, 7, 9, 12, 17, 23, 25, 34, 50, 67, 100, 250, 500)

        /** Stands for a time beyond the last step. */
        const val OVER = Int.MAX_VALUE

        /** A frame counts as a stutter when it takes this many times the median. */
        private const val STUTTER_FACTOR = 2.0

        private fun boundIndex(ms: Double): Int =
            BOUNDS_MS.indexOfFirst { ms <= it }.let { if (it < 0) BOUNDS_MS.size else it }

        /** The smallest step at or above [ms], or [OVER]. */
        fun underMs(ms: Double): Int = boundIndex(ms).let { if (it < BOUNDS_MS.size) BOUNDS_MS[it] else OVER }

        /** A step as text: "< 17 ms", or "> 500 ms" for [OVER]. */
        fun bound(ms: Int): String = if (ms == OVER) "> ${BOUNDS_MS.last()} ms" else "< $ms ms"
    }
}
