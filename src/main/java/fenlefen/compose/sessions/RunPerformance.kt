/*
 * Performance summary of one run, as the host samples it once a second: a histogram of the
 * per-second frame rates, a histogram of frame times in fixed buckets, and the conditions the run
 * was played under (frame generation, start temperature, frame-rate limits, display rates, the
 * guest's vblank cap, time to the first frame).
 */
package fenlefen.compose.sessions

import kotlinx.serialization.Serializable

@Serializable
data class RunPerformance(
    /** Seconds of sampled play. */
    val sampledSeconds: Long = 0,
    /** Seconds spent at each whole frame rate, keyed by frames per second. */
    val fpsSeconds: Map<Int, Long> = emptyMap(),
    /**
     * Frames counted in each bucket of [FRAME_TIME_BOUNDS_MS]; the last entry counts frames slower
     * than the last bound.
     */
    val frameTimeCounts: List<Long> = emptyList(),
    /** Seconds during which frame generation was active. */
    val frameGenerationSeconds: Long = 0,
    /** Battery temperature in °C when sampling began. */
    val batteryStartC: Int? = null,
    /** Frame-rate limits in effect during the run, 0 meaning unlimited. */
    val fpsLimits: List<Int> = emptyList(),
    /** Display refresh rates seen during the run, in Hz. */
    val displayHz: List<Int> = emptyList(),
    /** Whether the guest's vblank cap was on; null when unknown. */
    val guestRefreshCap: Boolean? = null,
    /** Seconds from launch to the first presented frame. */
    val firstFrameSeconds: Double? = null,
) {
    /**
     * The frame rate below which a share [p] (0..1) of the sampled seconds fall: 0.5 is the median,
     * 0.05 the low end. Null when nothing was sampled.
     */
    fun fpsPercentile(p: Double): Int? {
        val total = fpsSeconds.values.sum()
        if (total <= 0) return null
        val target = rank(p, total)
        var seen = 0L
        for ((fps, seconds) in fpsSeconds.toSortedMap()) {
            seen += seconds
            if (seen >= target) return fps
        }
        return fpsSeconds.keys.max()
    }

    /**
     * Upper bound in ms of the frame-time bucket holding the share [p] of frames, such as 0.99 for
     * the 99th percentile. The slowest bucket has no bound and gives the last bound
     * ([FRAME_TIME_OPEN_MS]). Null when no frame was counted.
     */
    fun frameTimeUpperMs(p: Double): Int? {
        val total = frameTimeCounts.sum()
        if (total <= 0) return null
        val target = rank(p, total)
        var seen = 0L
        frameTimeCounts.forEachIndexed { i, count ->
            seen += count
            if (seen >= target) return FRAME_TIME_BOUNDS_MS.getOrElse(i) { FRAME_TIME_OPEN_MS }
        }
        return FRAME_TIME_OPEN_MS
    }

    private fun rank(p: Double, total: Long): Long =
        Math.ceil(p.coerceIn(0.0, 1.0) * total).toLong().coerceIn(1, total)

    companion object {
        /** Upper bounds of the frame-time buckets, in ms. */
        val FRAME_TIME_BOUNDS_MS: List<Int> = listOf(8, 12, 17, 20, 25, 34, 42, 50, 67, 100, 150, 250)

        /** Reported for frames slower than every bound; shown as "250+". */
        const val FRAME_TIME_OPEN_MS: Int = 250
    }
}
