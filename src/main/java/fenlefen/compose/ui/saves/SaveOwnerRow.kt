/*
 * One profile's saves of the title: a row with a check box for the export choice, the owner's name
 * (or that the profile is in the trash or unknown here) and a summary, which opens to list each
 * save with its size and time.
 */
package fenlefen.compose.ui.saves

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.saves.SaveEntry
import fenlefen.compose.saves.SaveProfile
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdLink
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText

/**
 * Draws one profile's row and, when opened, its save list under it. Selection and open state
 * belong to the caller; the row only reports taps. When enabled is false, the check box and the
 * row click do nothing, but the show/hide link still calls onToggleOpen. The divider is left out
 * on the last row and while opened, so the list stays attached to its row.
 */
@Composable
internal fun SaveOwnerRow(
    profile: SaveProfile,
    owner: SaveManagerViewModel.Owner?,
    ownerSaves: List<SaveEntry>,
    selected: Boolean,
    opened: Boolean,
    enabled: Boolean,
    isLast: Boolean,
    onToggleSelect: () -> Unit,
    onToggleOpen: () -> Unit,
) {
    val c = Xd.colors
    val ctx = LocalContext.current
    // A Here owner shows its gamertag, or the xuid when that is blank. Trashed puts the profile's
    // gamertag (or xuid) into the trashed text. A null owner, or any other kind, shows the unknown
    // text with the xuid.
    val name = when (owner) {
        is SaveManagerViewModel.Owner.Here -> owner.gamertag.ifBlank { profile.xuid }
        is SaveManagerViewModel.Owner.Trashed -> stringResource(R.string.xd_sv_trashed_profile, profile.gamertag ?: profile.xuid)
        else -> stringResource(R.string.xd_sv_unknown_profile, profile.xuid)
    }
    // Total bytes rounded up to whole KB by integer division: 0 bytes gives 0, 1 to 1024 give 1,
    // and 1025 gives 2.
    val kb = (ownerSaves.sumOf { it.bytes } + 1023) / 1024
    // The plural form is picked by save count, and the count and KB fill the text. Any owner that
    // is not Here gets the warning icon.
    XdListRow(
        title = name,
        meta = pluralStringResource(R.plurals.sv_profile_line, ownerSaves.size, ownerSaves.size, kb),
        icon = if (owner is SaveManagerViewModel.Owner.Here) XdIcons.user else XdIcons.warn,
        lead = {
            Checkbox(
                checked = selected,
                onCheckedChange = { onToggleSelect() },
                enabled = enabled,
                colors = CheckboxDefaults.colors(checkedColor = c.acc, uncheckedColor = c.fg3),
            )
        },
        trailing = { XdLink(stringResource(if (opened) R.string.xd_sv_hide else R.string.xd_sv_show), onToggleOpen) },
        onClick = if (enabled) onToggleSelect else null,
        divider = !isLast && !opened,
    )
    if (opened) {
        Column(Modifier.padding(start = 48.dp, bottom = 8.dp)) {
            for (save in ownerSaves) {
                // Saves without a display name show their file name.
                Text(save.displayName ?: save.file, style = XdText.label, color = c.fg)
                // The text is relative to the current time. It is recomputed only when the row
                // recomposes.
                val time = DateUtils.getRelativeTimeSpanString(save.lastModified).toString()
                // Each save is rounded up on its own. Two 1-byte saves therefore show 1 KB each,
                // while the row's total shows 1 KB.
                Text(
                    stringResource(R.string.xd_sv_kb, (save.bytes + 1023) / 1024) + " \u00b7 " +
                        stringResource(R.string.xd_sv_last_save, time),
                    style = XdText.small,
                    color = c.fg3,
                )
            }
        }
    }
}
