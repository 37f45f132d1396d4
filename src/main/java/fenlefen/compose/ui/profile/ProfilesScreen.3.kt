/*
 * Lays out profile entries as a grid of cards whose column count follows the available width, with
 * a card for creating a profile at the end and a note below. Each card gets the entry's summary,
 * looked up by its xuid, and callbacks already bound to that entry.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

@Composable
private fun TouchProfiles(
    profiles: List<ProfileManagerViewModel.ProfileEntry>,
    slots: List<String>,
    summaries: Map<String, ProfileContentSummary>,
    onActive: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onEdit: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onSaves: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onTrash: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onCreate: () -> Unit,
) {
    val colors = Xd.colors
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        BoxWithConstraints {
            // Number of cards per row depends on the available width.
            val columns = when {
                // Boundaries are inclusive upward: 840dp gives 3 columns, 500dp gives 2, and 499dp
                // gives 1.
                maxWidth >= 840.dp -> 3
                maxWidth < 500.dp -> 1
                else -> 2
            }
            // A trailing null stands for the "new profile" card.
            val items = profiles + listOf(null)
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // With 4 profiles and 2 columns, the 5 items become rows [p1, p2], [p3, p4] and
                // [null]. An empty profile list still yields one row holding only the creation
                // card.
                for (row in items.chunked(columns)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        for (entry in row) {
                            if (entry == null) {
                                // Every cell takes weight 1f, so each card gets an equal share of
                                // the row.
                                NewProfileCard(onCreate, Modifier.weight(1f))
                            } else {
                                ProfileCard(
                                    entry,
                                    slots,
                                    summaries[entry.xuid],
                                    { onActive(entry) },
                                    { onEdit(entry) },
                                    { onSaves(entry) },
                                    { onTrash(entry) },
                                    Modifier.weight(1f),
                                )
                            }
                        }
                        // Pad an incomplete last row so the cards keep their width.
                        repeat(columns - row.size) {
                            // Each empty box takes the share of one missing card, so the last row
                            // in the example above gets one filler.
                            Box(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
        // Sits outside BoxWithConstraints, so the note is always shown below the grid at full
        // width.
        Text(stringResource(R.string.xd_pf_note), color = colors.fg3, style = XdText.note)
    }
}
