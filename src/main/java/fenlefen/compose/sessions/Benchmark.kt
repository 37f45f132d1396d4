/*
 * Compares two sets of runs of one game, labelled A and B, such as before and after a setting
 * change. Each side is summarised by medians, the runs are paired in the order they were played,
 * and warnings flag what makes the comparison unfair (too few or too short runs, sides that mix or
 * change more than one condition, unequal start temperatures, frame caps, uneven run counts). The
 * verdict says whether B is faster, slower or the same as A, or why there is none.
 */
package fenlefen.compose.sessions

import kotlin.math.abs
import kotlin.math.roundToInt
import fenlefen.compose.ui.benchmark.BenchCandidate

object Benchmark {
    /** Runs per side needed for a verdict. */
    const val MIN_RUNS: Int = 2

    /** Sampled seconds a run needs to count. */
    const val MIN_SECONDS: Int = 30

    /** Median differences below this share, in percent, count as the same. */
    const val SAME_PERCENT: Double = 3.0

    /** Difference of start temperature between the sides, in °C, that gets a warning. */
    const val TEMPERATURE_GAP_C: Int = 3

    /** A condition that can differ between runs. */
    enum class Dimension { DRIVER, FPS_LIMIT, FRAME_GENERATION, VBLANK_CAP, DISPLAY_REFRESH }

    /** Summary of one side. */
    data class Side(
        val runs: Int,
        val medianFps: Double,
        val lowFps: Double,
        val frameTimeP99Ms: Int?,
    )

    /** What the comparison concludes, B against A. */
    sealed interface Verdict {
        /** A side has too few runs, or none. */
        data object NotEnough : Verdict

        /** A warning that makes the comparison unfair must be fixed first. */
        data object FixWarnings : Verdict

        /** The medians differ by less than [SAME_PERCENT]. */
        data object Same : Verdict

        /** The medians differ, but the back-to-back pairs do not agree on the direction. */
        data class Disagree(val faster: Int, val slower: Int) : Verdict

        /** B is [percent] % faster than A. */
        data class Faster(val percent: Int) : Verdict

        /** B is [percent] % slower than A. */
        data class Slower(val percent: Int) : Verdict
    }

    /** Why the comparison may be unfair. */
    sealed interface Warning {
        /** Runs are labelled, but only on one side. */
        data object NoSides : Warning

        /** A side has fewer than [min] runs. */
        data class TooFew(val min: Int) : Warning

        /** Some runs sampled fewer than [seconds] seconds. */
        data class Short(val seconds: Int) : Warning

        /** The runs of one side differ in [dimension]. */
        data class Mixed(val dimension: Dimension) : Warning

        /** More than one condition differs between the sides. */
        data class MoreThanOne(val count: Int) : Warning

        /** The sides started [deltaC] °C apart. */
        data class Temperature(val deltaC: Int) : Warning

        /** Both sides sit at a frame-rate limit, so the limit sets the pace, not the setting. */
        data object Pacing : Warning

        /** One side has [a] runs and the other [b]. */
        data class Unbalanced(val a: Int, val b: Int) : Warning
    }

    /** A condition that differs between the sides, with one run of each side showing it. */
    data class Change(val dimension: Dimension, val a: BenchRun, val b: BenchRun)

    data class Result(
        val outcome: Verdict,
        val notes: List<Warning>,
        val a: Side?,
        val b: Side?,
        /** Sides of the labelled runs in the order they were played, such as "ABBA". */
        val order: String,
        /** Both sides have as many runs, placed so they even out drift (ABBA). */
        val balanced: Boolean,
        val changes: List<Change>,
        /** B minus A median FPS of each back-to-back pair, in play order. */
        val pairDeltas: List<Int>,
    )

    /** Compares the [runs] labelled 'A' or 'B' in [labels] (keyed by run id). */
    fun compare(runs: List<BenchCandidate>, labels: Map<String, Char>): Result =
        compareRuns(
            runs.mapNotNull { c ->
                labels[c.run.runId]?.takeIf { it == 'A' || it == 'B' }?.let { c.bench.copy(side = it) }
            },
        )

    /** Compares [runs] by their [BenchRun.side]; runs of any other side are left out. */
    internal fun compareRuns(runs: List<BenchRun>): Result {
        val played = runs.filter { it.side == 'A' || it.side == 'B' }.sortedBy { it.startedAt }
        val aRuns = played.filter { it.side == 'A' }
        val bRuns = played.filter { it.side == 'B' }
        val order = played.joinToString("") { it.side.toString() }
        val a = side(aRuns)
        val b = side(bRuns)
        if (a == null || b == null) {
            return Result(
                Verdict.NotEnough, if (played.isEmpty()) emptyList() else listOf(Warning.NoSides),
                a, b, order, false, emptyList(), emptyList(),
            )
        }

        val notes = mutableListOf<Warning>()
        if (aRuns.size < MIN_RUNS || bRuns.size < MIN_RUNS) notes += Warning.TooFew(MIN_RUNS)
        if (played.any { it.sampledSeconds < MIN_SECONDS }) notes += Warning.Short(MIN_SECONDS)
        val changes = mutableListOf<Change>()
        for (dim in Dimension.entries) {
            val aValues = aRuns.map { valueOf(it, dim) }.distinct()
            val bValues = bRuns.map { valueOf(it, dim) }.distinct()
            when {
                aValues.size > 1 || bValues.size > 1 -> notes += Warning.Mixed(dim)
                aValues != bValues -> changes += Change(dim, aRuns.first(), bRuns.first())
            }
        }
        if (changes.size > 1) notes += Warning.MoreThanOne(changes.size)
        val aTemp = median(aRuns.mapNotNull { it.startBatteryC?.toDouble() })
        val bTemp = median(bRuns.mapNotNull { it.startBatteryC?.toDouble() })
        if (aTemp != null && bTemp != null && abs(aTemp - bTemp) >= TEMPERATURE_GAP_C) {
            notes += Warning.Temperature(abs(aTemp - bTemp).roundToInt())
        }
        if (atLimit(aRuns) && atLimit(bRuns)) notes += Warning.Pacing
        if (abs(aRuns.size - bRuns.size) > 1) notes += Warning.Unbalanced(aRuns.size, bRuns.size)

        val pairDeltas = pairDeltas(played)
        val balanced = aRuns.size == bRuns.size &&
            played.indices.filter { played[it].side == 'A' }.sum() ==
            played.indices.filter { played[it].side == 'B' }.sum()

        val outcome = when {
            notes.any { it is Warning.TooFew } -> Verdict.NotEnough
            notes.any { it is Warning.Short || it is Warning.Mixed || it is Warning.MoreThanOne } ->
                Verdict.FixWarnings
            else -> verdict(a.medianFps, b.medianFps, pairDeltas)
        }
        return Result(outcome, notes, a, b, order, balanced, changes, pairDeltas)
    }

    private fun verdict(a: Double, b: Double, pairDeltas: List<Int>): Verdict {
        val percent = if (a > 0) (b - a) / a * 100 else if (b > 0) 100.0 else 0.0
        if (abs(percent) < SAME_PERCENT) return Verdict.Same
        val faster = pairDeltas.count { it > 0 }
        val slower = pairDeltas.count { it < 0 }
        if ((percent > 0 && slower > 0) || (percent < 0 && faster > 0)) return Verdict.Disagree(faster, slower)
        return if (percent > 0) Verdict.Faster(percent.roundToInt()) else Verdict.Slower((-percent).roundToInt())
    }

    /** Neighbouring runs of different sides, each run in one pair at most, as B minus A. */
    private fun pairDeltas(played: List<BenchRun>): List<Int> {
        val out = mutableListOf<Int>()
        var i = 0
        while (i < played.size - 1) {
            val x = played[i]
            val y = played[i + 1]
            if (x.side != y.side) {
                val (ra, rb) = if (x.side == 'A') x to y else y to x
                out += rb.medianFps - ra.medianFps
                i += 2
            } else {
                i++
            }
        }
        return out
    }

    private fun side(runs: List<BenchRun>): Side? {
        if (runs.isEmpty()) return null
        return Side(
            runs = runs.size,
            medianFps = median(runs.map { it.medianFps.toDouble() })!!,
            lowFps = median(runs.map { it.pctLowFps.toDouble() })!!,
            frameTimeP99Ms = median(runs.mapNotNull { it.frameTimeP99Ms?.toDouble() })?.roundToInt(),
        )
    }

    /** Every run has a frame-rate limit and its median reaches it. */
    private fun atLimit(runs: List<BenchRun>): Boolean = runs.isNotEmpty() && runs.all { run ->
        val limit = run.fpsLimits.filter { it > 0 }.minOrNull()
        limit != null && run.medianFps >= limit - 1
    }

    private fun valueOf(run: BenchRun, dim: Dimension): Any? = when (dim) {
        Dimension.DRIVER -> run.gpuDriver
        Dimension.FPS_LIMIT -> run.fpsLimits
        Dimension.FRAME_GENERATION -> run.fgActive
        Dimension.VBLANK_CAP -> run.guestRefreshCap
        Dimension.DISPLAY_REFRESH -> run.displayHz
    }

    private fun median(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        val s = values.sorted()
        val mid = s.size / 2
        return if (s.size % 2 == 1) s[mid] else (s[mid - 1] + s[mid]) / 2
    }
}
