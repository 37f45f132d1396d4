/*
 * Holds two independent multipliers that only ever land on fixed ladder values. parse snaps raw
 * floats to the nearest rung. The stepping methods snap the current value, move one rung and clamp
 * at either end. Every change returns a copy, so a scale behaves as an immutable value.
 */
package fenlefen.compose.ui.theme

import kotlin.math.abs

/**
 * The UI scale: a size multiplier plus a text multiplier, both snapped to a short ladder of steps.
 *
 * - `size` reshapes the whole interface.
 * - `text` scales the typography separately.
 *
 * Default `1f/1f` reproduces the un-scaled app exactly.
 */
data class UiScale(
    val size: Float = 1f,
    val text: Float = 1f
) {
    /** Steps [size] to the next factor up the ladder, saturating at the top. */
    fun larger(): UiScale = copy(size = step(SIZES, size, by = +1))

    /** Steps [size] down the ladder, saturating at the bottom. */
    fun smaller(): UiScale = copy(size = step(SIZES, size, by = -1))

    /**
     * Text stepping uses the separate TEXTS ladder and leaves size untouched, e.g. 1.00 goes to
     * 1.15.
     */
    fun largerText(): UiScale = copy(text = step(TEXTS, text, by = +1))

    fun smallerText(): UiScale = copy(text = step(TEXTS, text, by = -1))

    companion object {
        /** Ascending size factors; 1.0 is on the ladder so the stepper can walk back to the default. */
        val SIZES = listOf(0.85f, 0.90f, 1.00f, 1.10f, 1.20f, 1.30f)

        /** Ascending text factors, a ladder of its own. */
        val TEXTS = listOf(0.85f, 1.00f, 1.15f, 1.30f, 1.50f)

        val DEFAULT = UiScale()

        /**
         * Parses defensively: anything absent, non-finite or not positive becomes 1; anything else snaps to
         * the nearest rung.
         */
        fun parse(size: Float?, text: Float?): UiScale = UiScale(snap(SIZES, size), snap(TEXTS, text))

        // Null, NaN, infinite, zero or negative input falls back to 1f, which is a rung on both
        // ladders. Otherwise the closest rung wins, e.g. 1.04 is 0.04 from 1.00 and 0.06 from
        // 1.10, giving 1.00. On an exact tie, minBy keeps the first, lower rung.
        private fun snap(steps: List<Float>, value: Float?): Float {
            val v = value?.takeIf { it.isFinite() && it > 0f } ?: return 1f
            return steps.minBy { abs(it - v) }
        }

        private fun step(steps: List<Float>, value: Float, by: Int): Float {
            // Snapping first guarantees indexOf finds the value instead of returning -1. The clamp
            // makes the ends saturate: 1.30 stepped up gives index 6, which is coerced to 5, so
            // the size stays 1.30.
            val index = (steps.indexOf(snap(steps, value)) + by).coerceIn(0, steps.lastIndex)
            return steps[index]
        }
    }
}
