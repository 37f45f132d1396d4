/*
 * One finished run reduced to what an A/B benchmark compares: its side, frame rates, frame time,
 * length, and the conditions that can change between sides (driver, frame generation, limits,
 * display rates, vblank cap) or skew them (start temperature, markers).
 */
package fenlefen.compose.sessions

data class BenchRun(
    /** 'A', 'B', or ' ' while unlabelled. */
    val side: Char,
    val startedAt: Long,
    val medianFps: Int,
    /** Frame rate at the 5th percentile. */
    val pctLowFps: Int,
    val frameTimeP99Ms: Int?,
    val sampledSeconds: Int,
    val gpuDriver: String?,
    val fgActive: Boolean,
    val startBatteryC: Int?,
    val fpsLimits: List<Int>,
    /** Marker events the player set during the run. */
    val markers: Int,
    val displayHz: List<Int>,
    val guestRefreshCap: Boolean?,
)
