/*
 * Converts an inset percentage into pixel insets for a given width and height, and steps that
 * percentage through a fixed ring of choices. next and padding share only the CHOICES list and the
 * MAX cap.
 */
package fenlefen.compose.core

import kotlin.math.roundToInt

/**
 * TV-safe margin: a uniform inset kept clear of the screen edge. Cycles a single
 * 0..10% inset applied to all four edges.
 */
object TvMargin {

    /** Discrete inset choices in percent, 0 (full screen) .. 10% (max). */
    val CHOICES: List<Float> = listOf(0f, 2.5f, 5f, 7.5f, 10f)

    /** Largest allowed inset, per edge. */
    const val MAX: Float = 10f

    /**
     * Step to the next choice, cycling. Values between choices snap up to the
     * next one; >= the max wraps back to 0. An epsilon tolerates float rounding.
     */
    fun next(percent: Float): Float =
        CHOICES.firstOrNull { it > percent + 0.01f } ?: CHOICES.first()

    /** Clamp to 0..MAX so bad saved preferences cannot break rendering. */
    fun padding(width: Int, height: Int, percent: Float): Pair<Int, Int> {
        // Non-finite input such as NaN becomes 0, and a saved 12 becomes 10.
        val p = percent.takeIf { it.isFinite() }?.coerceIn(0f, MAX) ?: 0f
        // Example: width 1920 at 2.5 percent gives 48, and a negative size counts as 0.
        val w = (width.coerceAtLeast(0) * p / 100f).roundToInt()
        val h = (height.coerceAtLeast(0) * p / 100f).roundToInt()
        return w to h
    }
}
