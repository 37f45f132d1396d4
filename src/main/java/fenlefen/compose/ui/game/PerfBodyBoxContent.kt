/*
 * Shows four run metrics (median, low, p99 and first frame) as KPI tiles in a FlowRow. The number
 * of tiles per row comes from the width the enclosing BoxWithConstraints reports. Any null value
 * is shown as "—".
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.sessions.RunPerformance
import fenlefen.compose.ui.design.XdKpi

/** KPI grid: two columns up to 520dp of width, four beyond. */
internal class PerfBodyBoxContent(
    private val median: Int?,
    private val low: Int?,
    private val p99: Int?,
    private val perf: RunPerformance,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // At 400dp this gives two rows of two, and at 600dp all four tiles share one row; exactly
        // 520dp still counts as narrow.
        val cols = if (scope.maxWidth <= 520.dp) 2 else 4
        androidx.compose.foundation.layout.FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = cols,
        ) {
            // Every tile uses the same weight, so tiles in a row split its width evenly.
            val slot = Modifier.weight(1f)
            XdKpi(median?.toString() ?: "—", "FPS", stringResource(R.string.xd_perf_median), slot)
            XdKpi(low?.toString() ?: "—",    "FPS", stringResource(R.string.xd_perf_low),    slot)
            // p99 values of 250 or more get a "+", so 250 shows "250+" and 180 shows "180".
            XdKpi(p99?.let { if (it >= 250) "$it+" else "$it" } ?: "—", "ms", stringResource(R.string.xd_perf_p99), slot)
            XdKpi(perf.firstFrameSeconds?.toString() ?: "—", "s", stringResource(R.string.xd_perf_first), slot)
        }
    }
}
