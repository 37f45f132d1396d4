/*
 * Adapts the download callback so it writes into shared state, which DriverProgressFraction then
 * reads back as a fraction.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.MutableIntState

/** Stores the reported download percentage in `progress`. */
internal class DriverProgressListener(private val progress: MutableIntState) : (Int) -> Unit {
    override fun invoke(value: Int) {
        progress.intValue = value
    }
}
