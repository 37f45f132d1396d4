/*
 * Lays out the current game's runs next to its result, giving both cards the same runs and labels
 * map so the labels match across them.
 */
package fenlefen.compose.ui.benchmark

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp
import fenlefen.compose.sessions.Benchmark
import fenlefen.compose.ui.design.XdTwoColumns

@Composable
internal fun BoxWithConstraintsScope.BenchmarkResults(
    nameOf: (String) -> String,
    current: String,
    runs: List<BenchCandidate>,
    labels: SnapshotStateMap<String, Char>,
    result: Benchmark.Result,
) {
    // Wide is true only above 700 dp; at exactly 700 dp or less it is false.
    XdTwoColumns(
        wide = maxWidth > 700.dp,
        left = { RunsCard(nameOf(current), runs, labels) },
        right = { ResultCard(result, runs, labels) },
    )
}
