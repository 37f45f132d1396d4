/*
 * Fits the user's UI scale to the screen. A size factor may not shrink the scaled shortest edge
 * below a usable width, and a text factor may not push the total text scale past a ceiling; in
 * both cases the applied factor drops to the highest rung of its ladder that fits (never below 1),
 * and the stored request stays as it was. density turns the fitted factors into the Density that
 * fenlefenTheme provides.
 */
package fenlefen.compose.ui.theme

import androidx.compose.ui.unit.Density
import kotlin.math.max
import kotlin.math.min

object UiScaling {
    /** The scaled shortest edge a larger UI must still leave, in dp. */
    private const val MIN_SHORTEST_DP = 320f

    /** The most the system font scale and the text factor may add up to together. */
    private const val MAX_TEXT_SCALE = 2f

    /**
     * The size factor applied on a screen whose shortest edge is [shortestWidthDp]. Shrinking is
     * never limited; growing stops where the shortest edge would drop below 320 dp.
     */
    fun fittingSize(size: Float, shortestWidthDp: Int): Float =
        fit(size, shortestWidthDp / MIN_SHORTEST_DP, UiScale.SIZES)

    /** The text factor applied on top of the system [fontScale], kept so both stay within 2x together. */
    fun fittingText(text: Float, fontScale: Float): Float =
        fit(text, MAX_TEXT_SCALE / fontScale, UiScale.TEXTS)

    // A factor up to the limit passes; a larger one drops to the highest rung within the limit,
    // and to 1 when even the first rung above 1 is too much.
    private fun fit(factor: Float, limit: Float, rungs: List<Float>): Float =
        if (factor <= 1f || factor <= limit) factor
        else min(factor, rungs.lastOrNull { it <= max(1f, limit) } ?: 1f)

    /** [natural] with the fitted size factor on its density and the fitted text factor on its font scale. */
    fun density(natural: Density, scale: UiScale, shortestDp: Float): Density =
        Density(
            natural.density * fittingSize(scale.size, shortestDp.toInt()),
            natural.fontScale * fittingText(scale.text, natural.fontScale),
        )
}
