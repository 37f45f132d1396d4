/*
 * Turns each window layout update into the vertical pixel span of a half-opened horizontal fold
 * and stores it in the activity's windowFold state.
 */
package fenlefen.compose

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes the top and bottom of a half-opened horizontal fold, or null when there is none.
 */
internal class WatchFoldCollector(
    private val activity: EmulatorHostActivity,
) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        // Only the first matching fold counts; flat, closed or vertical folds give null.
        val fold = value.displayFeatures.filterIsInstance<FoldingFeature>()
            .firstOrNull {
                it.state == FoldingFeature.State.HALF_OPENED &&
                    it.orientation == FoldingFeature.Orientation.HORIZONTAL
            }
            ?.bounds
            ?.let { it.top to it.bottom }
        // Written on every emission, so the value goes back to null once the fold no longer
        // qualifies.
        activity.windowFold.value = fold
    }
}
