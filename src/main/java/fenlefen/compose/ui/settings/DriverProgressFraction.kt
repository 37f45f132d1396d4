/*
 * Exposes the shared percentage state as a lambda, so a stored 45 reads back as 0.45f.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.MutableIntState

/** Download progress as a 0f..1f fraction. */
internal class DriverProgressFraction(private val progress: MutableIntState) : () -> Float {
    override fun invoke(): Float = progress.intValue / 100f
}
