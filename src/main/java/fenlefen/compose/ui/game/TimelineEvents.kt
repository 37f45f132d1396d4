/*
 * Renders a run's event log as a two-column timeline, with a link that sets the caller-owned all
 * flag to true so the caller can show the full log.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.sessions.RunEventLog
import fenlefen.compose.sessions.describeEvent
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdLink
import fenlefen.compose.ui.design.XdText

/** Compact timeline list of the latest 14 events; a "view all" link appears when more were recorded. */
@Composable
internal fun TimelineEvents(
    log: RunEventLog,
    colors: XdColors,
    all: MutableState<Boolean>,
) {
    // Keeps the first 14 entries in list order, and a shorter log is shown whole.
    val shown = log.events.take(14)
    Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        shown.forEach { ev ->
            val row = describeEvent(ev)
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Text before the first space goes in the fixed 56dp column, and when a
                // description has no space, both texts show the whole description.
                Text(
                    row.substringBefore(' '),
                    color = colors.fg3,
                    style = XdText.monoSm,
                    modifier = Modifier.width(56.dp),
                )
                Text(
                    row.substringAfter(' '),
                    color = colors.fg2,
                    style = XdText.note,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // For example, 20 events, or 10 events with dropped at 3, shows the link.
    if (log.events.size > shown.size || log.dropped > 0) {
        // The link is emitted outside the Column, so the caller's layout places it, and remember
        // keeps one click lambda across recompositions.
        XdLink(
            stringResource(R.string.xd_perf_timeline_all),
            onClick = remember { { all.value = true } },
        )
    }
}
