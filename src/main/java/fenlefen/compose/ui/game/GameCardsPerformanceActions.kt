/*
 * Renders a row of three small buttons under a game's performance card. The share button builds a
 * run report when it is clicked and hands it to the card's report action. The compare and logs
 * buttons pass straight through to the card's links. The report combines the current run, the
 * event log held in the passed State, and the handoff reports from the card's compatibility info.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.RunReports
import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.sessions.SessionRuns
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

@Composable
fun ColumnScope.GameCardsPerformanceActions(
    run: SessionRun?,
    cards: GameCards,
    events: State<RunEventLog?>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Share stays disabled while run is null, and the null check inside onClick also means a
        // click never builds a report without a run.
        XdButton(
            label = stringResource(R.string.xd_perf_share),
            onClick = {
                run?.let {
                    // events.value is read at click time, so the report gets whatever log the
                    // State holds then, which may be null. Handoffs fall back to an empty list
                    // when info or compatibility is missing, and the timestamp marks the moment of
                    // the click.
                    cards.actions.showReport(
                        RunReports.build(
                            run = it,
                            events = events.value,
                            handoffs = cards.info?.compatibility?.reports
                                ?: emptyList(),
                            device = SessionRuns.reportDevice(fenlefen.compose.updater.releaseVersion.orEmpty()),
                            generatedAtMs = System.currentTimeMillis(),
                        ),
                    )
                }
            },
            size = XdButtonSize.SM,
            icon = XdIcons.share,
            enabled = run != null,
        )
        // The compare and logs buttons forward the card's callbacks unchanged and are always
        // enabled.
        XdButton(
            label = stringResource(R.string.xd_guide_compare),
            onClick = cards.links.onCompare,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
        XdButton(
            label = stringResource(R.string.xd_perf_logs),
            onClick = cards.links.onDiagnostics,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
