/*
 * Renders two parts of the profile screen: a trash section that lists removed profiles with their
 * removal time and restore or purge actions, and a tappable row for choosing a profile. Both read
 * colors from the shared Xd theme and hold no state of their own. Every action goes back to the
 * caller through callbacks, so the caller owns restoring, purging and selection.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.focusRing

/** Trashed profiles with restore and purge actions, followed by a note. */
@Composable
private fun Trash(
    trash: List<fenlefen.compose.saves.TrashedProfile>,
    onRestore: (fenlefen.compose.saves.TrashedProfile) -> Unit,
    onPurge: (fenlefen.compose.saves.TrashedProfile) -> Unit,
) {
    val c = Xd.colors
    // The context is needed because DateUtils.formatDateTime uses it to format the time for the
    // device's locale and clock settings.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // An empty list shows only the empty message and no card, so the card never appears with
        // zero rows.
        if (trash.isEmpty()) {
            Text(
                stringResource(R.string.xd_pf_trash_empty), color = c.fg3,
                style = XdText.note,
            )
        } else {
            XdCard(modifier = Modifier.fillMaxWidth()) {
                trash.forEachIndexed { i, t ->
                    val date = android.text.format.DateUtils.formatDateTime(
                        ctx, t.deletedAt,
                        android.text.format.DateUtils.FORMAT_SHOW_DATE or
                            android.text.format.DateUtils.FORMAT_SHOW_TIME or
                            android.text.format.DateUtils.FORMAT_ABBREV_MONTH)
                    // The divider goes on every row except the last. With three trashed profiles,
                    // lastIndex is 2, so rows 0 and 1 get a divider and row 2 does not.
                    XdListRow(
                        line1 = t.xuid,
                        line2 = stringResource(R.string.pf_removed_on, date),
                        lead = { TrashRowLead(t) },
                        divider = i < trash.lastIndex,
                        trailing = { TrashRowActions(onRestore, t, onPurge) },
                    )
                }
            }
        }
        // This note sits outside the if/else, so it shows whether the trash is empty or not.
        Text(
            stringResource(R.string.xd_pf_trash_note), color = c.fg3,
            style = XdText.note,
        )
    }
}

/** Selectable profile row: avatar, name, secondary line and a check when selected. */
@Composable
fun ProfileChoice(
    p: ProfileManagerViewModel.ProfileEntry,
    line: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = Xd.colors
    val shape = RoundedCornerShape(12.dp)
    // Clip comes before clickable, which keeps the press feedback inside the rounded shape.
    // Padding comes after clickable, so the padded area also takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusRing(shape)
            .clip(shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProfileAvatar(
            xuid = p.xuid, gamertag = p.gamertag, hasAvatar = p.hasAvatar,
            size = 36.dp,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // A null, empty or whitespace-only gamertag falls back to the xuid, so the row is
            // never left without a name.
            Text(
                text = p.gamertag?.takeIf { it.isNotBlank() } ?: p.xuid,
                color = c.fg,
                style = XdText.label,
            )
            Text(line, color = c.fg3, style = XdText.small)
        }
        // The check icon appears only when the row is selected, tinted with the accent color.
        if (selected) {
            Icon(
                imageVector = XdIcons.check, contentDescription = null,
                modifier = Modifier.size(18.dp), tint = c.acc,
            )
        }
    }
}
