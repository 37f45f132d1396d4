/*
 * Renders one chip per game, labelled through nameOf and showing its candidate count, with the
 * chip for current marked as selected. Tapping a different chip writes its key into title and
 * clears labels, both held by the caller.
 */
package fenlefen.compose.ui.benchmark

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import fenlefen.compose.ui.design.XdChip

@Composable
internal fun FlowRowScope.BenchmarkGameChips(
    games: List<Map.Entry<String, List<BenchCandidate>>>,
    nameOf: (String) -> String,
    current: String,
    title: MutableState<String>,
    labels: SnapshotStateMap<String, Char>,
) {
    for ((key, v) in games) {
        // The handler is remembered against key, current and both states, so it is rebuilt when
        // the selection changes and never compares against a stale current.
        XdChip(
            nameOf(key),
            key == current,
            remember(key, current, title, labels) {
                {
                    // Switching to another game resets the run labels
                    if (key != current) {
                        title.value = key; labels.clear()
                    }
                }
            },
            count = v.size,
        )
    }
}
