/*
 * Shows a sheet with one tappable row per playable profile, followed by a "don't ask again" switch
 * and a note. Each row builds its avatar from a file check and picks a second line from the
 * selection state and the `otherPlayers` map. The only local state is `dontAsk`. The switch writes
 * it, and a row's click reads it at tap time. Tapping a row only calls `onPlay`; closing the sheet
 * is left to the caller or to `onDismiss`.
 */
package fenlefen.compose.ui.library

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import fenlefen.compose.R
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.data.PlayableProfile
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.focusRing
import fenlefen.compose.ui.profile.ProfileAvatar

/**
 * "Play as…" sheet: lists every playable profile so the user picks which one
 * a title is launched as.
 *
 * The row matching [preselected] is tagged as the active player. The
 * "don't ask again" toggle is handed to [onPlay] together with the chosen
 * xuid; the caller owns persisting it.
 */
@Composable
fun PlayAsDialog(
    profiles: List<PlayableProfile>,
    preselected: String,
    onPlay: (xuid: String, dontAsk: Boolean) -> Unit,
    onDismiss: () -> Unit,
    /**
     * Other players keyed by upper-cased xuid; the value is shown in the
     * "moves" line of that player's row.
     */
    otherPlayers: Map<String, Int> = emptyMap(),
    /** Optional subtitle passed to [XdSheet]. */
    subtitle: String? = null,
) {
    val c = Xd.colors
    // Starts false every time the sheet enters composition. A previous choice is not restored
    // here.
    var dontAsk by remember { mutableStateOf(false) }

    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.playas_title),
        subtitle = subtitle
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            for (p in profiles) {
                // The match ignores case, so "abc" and "ABC" both mark the row. If two profiles
                // differ only by case, both rows are tagged.
                val isSelected = p.xuid.equals(preselected, ignoreCase = true)
                // Only the profile's xuid is upper-cased, not the map keys. A key stored in lower
                // case never matches, and `movesTo` stays null.
                val movesTo = otherPlayers[p.xuid.uppercase()]
                // The file check is keyed by xuid, so it runs once per profile instead of on every
                // recomposition. Any exception from the path lookup or `isFile` counts as no tile.
                val hasTile = remember(p.xuid) {
                    runCatching { ProfilePaths.tile64Path(p.xuid).isFile }.getOrDefault(false)
                }
                val shape = RoundedCornerShape(12.dp)

                // `clip` comes before `clickable`, so the press indication stays inside the
                // rounded shape. `padding` comes after `clickable`, so the padded area is part of
                // the touch target.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .focusRing(shape)
                    .clip(shape)
                    .clickable(role = Role.Button, onClick = { onPlay(p.xuid, dontAsk) })
                    .padding(horizontal = 10.dp, vertical = 9.dp)

                Row(
                    modifier = rowModifier,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ProfileAvatar(
                        xuid = p.xuid,
                        gamertag = p.gamertag,
                        hasTile = hasTile,
                        size = 40.dp
                    )
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Selection wins over the moves line. For example, the preselected profile
                        // still shows the active label even if it also appears in `otherPlayers`.
                        // With neither, the raw xuid is shown.
                        val moveText = when {
                            isSelected -> stringResource(R.string.pf_active_p1)
                            movesTo != null -> stringResource(R.string.playas_moves, movesTo)
                            else -> p.xuid
                        }
                        // A blank or whitespace-only gamertag falls back to the xuid, so the title
                        // line is never empty.
                        Text(
                            text = p.gamertag.ifBlank { p.xuid },
                            color = c.fg,
                            style = XdText.label
                        )
                        Text(
                            text = moveText,
                            color = if (isSelected) c.acc else c.fg3,
                            style = XdText.small
                        )
                    }
                    // The icon has no description because the row's button role and texts carry
                    // its meaning. Its tint follows the same selected/unselected rule as the
                    // second text line.
                    Icon(
                        imageVector = XdIcons.play,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isSelected) c.acc else c.fg3
                    )
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Writing the state recomposes the sheet, so later taps on any row pass the new value.
            XdSwitch(dontAsk, { dontAsk = it })
            Text(
                text = stringResource(R.string.playas_dont_ask),
                color = c.fg, style = XdText.body
            )
        }
        XdNote(stringResource(R.string.playas_note))
    }
}
