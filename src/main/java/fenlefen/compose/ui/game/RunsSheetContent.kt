/*
 * Turns a list of session runs into one list row each, with a title from cards, a supporting line,
 * a state icon and a click that hands the run to onPick. The supporting line joins the run's
 * ending, a performance summary and the driver label. The icon first marks the chosen run and
 * otherwise reflects the run's state. Content extends ColumnScope, so it can only be called inside
 * a column's content lambda.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.sessions.RunState
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow

/**
 * The body of the runs sheet: one row per run, the chosen one marked.
 */
@Suppress("FunctionName")
internal class RunsSheetContent(
    private val runs: List<SessionRun>,
    private val cards: GameCards,
    private val chosen: SessionRun?,
    private val onPick: (SessionRun) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            runs.forEachIndexed { index, run ->
                val performance = run.performance?.takeIf { it.sampledSeconds > 0 }
                val perfText = performance?.let { sampled ->
                    val median = sampled.fpsPercentile(0.5)
                    val low = sampled.fpsPercentile(0.05)
                    // A missing 99th-percentile frame time does not hide the row's numbers; it
                    // only prints as a dash, while for example 300 prints "300+" and 120 prints
                    // "120".
                    val upper = sampled.frameTimeUpperMs(0.99)
                    // Frame times of 250 ms and more get a "+" suffix.
                    if (median == null || low == null) {
                        null
                    } else {
                        stringResource(
                            R.string.xd_perf_session_numbers,
                            median,
                            low,
                            upper?.let { if (it >= 250) "$it+" else "$it" }
                                ?: "—",
                        )
                    }
                } ?: stringResource(R.string.xd_perf_session_no_numbers)
                // The divider goes under every row but the last, because index equals
                // runs.lastIndex only for the final run.
                XdListRow(
                    title = cards.runWhen(run),
                    meta = listOfNotNull(cards.runEnding(run), perfText, run.driver?.label)
                        .joinToString(" · "),
                    icon = when {
                        // The chosen run gets the check mark.
                        run.runId == chosen?.runId -> XdIcons.check
                        // Because the branches are tried in order, a chosen run that failed or was
                        // interrupted still shows the check.
                        run.state == RunState.FAILED -> XdIcons.xCircle
                        run.state == RunState.INTERRUPTED -> XdIcons.alert
                        else -> XdIcons.timeline
                    },
                    // Remembered per run so the row keeps the same click lambda.
                    onClick = remember(onPick, run) { { onPick(run) } },
                    divider = index < runs.lastIndex,
                )
            }
        }
    }
}
