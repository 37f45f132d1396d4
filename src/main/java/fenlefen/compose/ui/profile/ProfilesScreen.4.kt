/*
 * Renders one profile as a rounded card: a header row with the avatar, name, optional status badge
 * and raw xuid, then a two-row key/value block, then a wrapping row of action buttons. The whole
 * look depends on entry.isActive, which changes the background, the border, the badge tone and
 * whether the make-active button appears. The card keeps no state of its own; every button
 * forwards to a callback the caller supplies.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fenlefen.compose.R
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdText

/*‚îÄ‚îÄ‚îÄ COMPOSABLE: profile card ‚îÄ‚îÄ‚îÄ*/

@Composable
private fun ProfileCard(
    entry: ProfileManagerViewModel.ProfileEntry,
    list: List<String>,
    summary: ProfileContentSummary?,
    onActive: () -> Unit,
    onEdit: () -> Unit,
    onSaves: () -> Unit,
    onTrash: () -> Unit,
    modifier: Modifier,
) {
    val colors = Xd.colors
    val shape = RoundedCornerShape(16.dp)

    // The active profile gets a faint accent tint over the solid surface and an accent border
    val cardBg =
        if (entry.isActive) colors.acc.copy(alpha = 0.07f).compositeOver(colors.solid(colors.s1)) else colors.s1
    // An empty Modifier makes the later then() call a no-op, so inactive cards get no border.
    val borderMod =
        if (entry.isActive) Modifier.border(1.dp, colors.acc.copy(alpha = 0.35f), shape) else Modifier
    val rows =
        listOf(
            stringResource(R.string.xd_pf_lang_region) to languageText(entry),
            stringResource(R.string.xd_pf_saves) to savesText(summary),
        )

    // Order matters here: clip comes first so the background fills only the rounded shape, the
    // border is drawn over that background, and padding comes last so it insets only the content.
    Column(
        modifier =
            modifier
                .clip(shape)
                .background(cardBg)
                .then(borderMod)
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ProfileAvatar(entry.xuid, entry.gamertag, entry.hasAvatar, 52.dp)
            // The weight(1f) column takes all the width left after the 52dp avatar and the 34dp
            // trash button, which keeps the trash button at the end of the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // A gamertag that is empty or only whitespace falls back to the xuid; for example,
                // a gamertag of "  " shows the xuid here.
                Text(
                    entry.gamertag.ifBlank { entry.xuid },
                    style = XdText.label.copy(fontSize = 16.sp),
                    color = colors.fg,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge is shown only when statusText returns non-null.
                statusText(entry, list)?.let {
                    XdBadge(it, tone = if (entry.isActive) BadgeTone.ACCENT else BadgeTone.NEUTRAL)
                }
                Text(
                    entry.xuid,
                    style = XdText.mono.copy(fontSize = 11.sp),
                    color = colors.fg3,
                )
            }
            // The content description uses the same gamertag-or-xuid fallback as the title, so a
            // nameless profile still gets a spoken label.
            XdIconButton(
                icon = XdIcons.trash,
                contentDescription =
                    stringResource(
                        R.string.xd_pf_to_trash_cd,
                        entry.gamertag.ifBlank { entry.xuid },
                    ),
                onClick = onTrash,
                size = 34.dp,
            )
        }

        XdKv(rows)

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The already-active card hides make-active, so the row then starts with the edit
            // button.
            if (!entry.isActive) {
                XdButton(stringResource(R.string.xd_pf_make_active), onActive, size = XdButtonSize.SM)
            }
            XdButton(stringResource(R.string.pf_edit), onEdit, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
            // The button is enabled only when summary is non-null and gameTitles is non-empty; a
            // null summary makes the expression null == true, which is false.
            XdButton(
                stringResource(R.string.xd_pf_saves),
                onSaves,
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                leadingIcon = XdIcons.save,
                enabled = summary?.gameTitles?.isNotEmpty() == true,
            )
        }
    }
}
