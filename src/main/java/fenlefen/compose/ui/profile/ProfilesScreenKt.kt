/*
 * Draws four player slots as a grid of cards, each showing the profile whose XUID matches that
 * slot's entry, with action pills that report the zero-based slot index to the caller through
 * onPick or onNobody. The grid's column count follows the available width. Below the grid, a note
 * and a switch read and write a boolean "ask" flag in the private SharedPreferences file
 * "profile_pick". The flag defaults to true when nothing has been stored yet.
 */
package fenlefen.compose.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.collections.chunked
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdSheetOption
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText

// Players composable: the profile slots in a responsive grid, the players' note,
// and the ask-on-sign-in switch.
@Composable
private fun Players(
    profiles: List<ProfileManagerViewModel.ProfileEntry>,
    slots: List<String>,
    onPick: (Int) -> Unit,
    onNobody: (Int) -> Unit,
) {
    val x = Xd.colors
    val ctx = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // 4-player grid: 4 columns on a wide screen, 2x2 in portrait.
        BoxWithConstraints {
            // At 720dp or wider all four slots share one row; any narrower width gives two slots
            // per row.
            val cols = if (maxWidth >= 720.dp) 4 else 2
            // chunked groups the slot indices into rows: with cols 2 it gives [[0,1],[2,3]], and
            // with cols 4 it gives [[0,1,2,3]].
            val rows = (0 until 4).chunked(cols)
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                rows.forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Each index p takes slots[p], or null when slots has fewer entries, and
                        // matches it against profile XUIDs ignoring case. With no match the slot
                        // counts as empty, so its card is outlined instead of filled and its texts
                        // are dimmed.
                        row.forEach { p ->
                            val prof = profiles.firstOrNull { it.xuid.equals(slots.getOrNull(p), true) }
                            val shape = RoundedCornerShape(14.dp)
                            // weight(1f) gives every card in a row an equal share of the width, so
                            // cards in the same row line up.
                            Column(
                                Modifier.weight(1f).clip(shape)
                                    .then(if (prof != null) Modifier.background(x.s1) else Modifier.border(1.dp, x.line2, shape))
                                    .padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
                            ) {
                                // Slot labels are one-based, so index 0 shows as P1 and index 3 as
                                // P4.
                                Text("P${p + 1}", style = XdText.monoNum, color = if (prof != null) x.acc else x.fg3)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    if (prof != null) {
                                        ProfileAvatar(prof.xuid, prof.gamertag, prof.hasAvatar, 30.dp)
                                    }
                                    // A blank gamertag falls back to the XUID; no gamertag means nobody.
                                    val shownName = prof?.gamertag?.ifBlank { prof.xuid }
                                        ?: stringResource(R.string.pf_nobody_signs_in)
                                    Text(shownName, style = XdText.label, color = if (prof != null) x.fg else x.fg3,
                                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                                }
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    val c = Xd.colors
                                    // One slot action: an accent pill when it applies to the signed-in
                                    // profile, a neutral pill otherwise.
                                    @Composable fun slotPill(label: String, active: Boolean, onClick: () -> Unit) {
                                        val ps = RoundedCornerShape(8.dp)
                                        Text(label, style = XdText.note, color = if (active) c.acc else c.fg3,
                                            modifier = Modifier.clip(ps)
                                                .border(1.dp, if (active) c.acc else c.line2, ps)
                                                .clickable(onClick = onClick).padding(horizontal = 9.dp, vertical = 4.dp))
                                    }
                                    val slotLabel = "P${p + 1}"
                                    // The claim pill appears for every slot as soon as any profile
                                    // exists, even an empty slot, where it is drawn neutral. For
                                    // empty index 2 the tag falls back to the slot label, so the
                                    // string is formatted with "P3" twice.
                                    if (profiles.isNotEmpty()) {
                                        // The gamertag is used when present, and the XUID replaces
                                        // it when the gamertag is null or blank, matching the name
                                        // shown above.
                                        val tag = prof?.let { it.gamertag?.ifBlank { it.xuid } ?: it.xuid } ?: slotLabel
                                        slotPill(stringResource(R.string.pf_turn_off_as_claims, tag, slotLabel), prof != null) { onPick(p) }
                                    }
                                    if (prof != null) {
                                        // Only occupied slots get the clear pill, and it always
                                        // uses neutral styling; it passes the same index p to
                                        // onNobody.
                                        slotPill(stringResource(R.string.pf_turn_off_clear, slotLabel), false) { onNobody(p) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Text(stringResource(R.string.pf_players_note), style = XdText.note, color = x.fg3)
        // remember keeps one SharedPreferences handle across recompositions. ask2 reads the stored
        // flag only on first composition, so a change made elsewhere shows only after this
        // composable re-enters composition.
        val prefs2 = remember { ctx.getSharedPreferences("profile_pick", Context.MODE_PRIVATE) }
        var ask2 by remember { mutableStateOf(prefs2.getBoolean("ask", true)) }
        XdSheetOption(stringResource(R.string.pf_ask), null, stringResource(if (ask2) R.string.pf_ask_on else R.string.pf_ask_off)) {
            // The handler is remembered against prefs2 so the switch receives a stable lambda. It
            // sets local state first, so the label and switch update at once, and then persists
            // the value with apply(), which writes to disk asynchronously.
            XdSwitch(ask2, remember(prefs2) { { v: Boolean -> ask2 = v; prefs2.edit().putBoolean("ask", v).apply() } })
        }
    }
}
