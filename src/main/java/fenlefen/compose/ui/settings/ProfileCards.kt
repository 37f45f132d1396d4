/*
 * The recommended profiles of a title (from the compatibility catalog): a card listing them with
 * apply and delete, and the dialog that previews what applying one, or restoring the values from
 * before it, would change.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel.ProfilePreview
import fenlefen.compose.settings.GameSettingsViewModel.ProfilesState
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

@Composable
fun RecommendedProfilesCard(
    state: ProfilesState,
    onApply: (LoadedProfile) -> Unit,
    onDelete: (LoadedProfile) -> Unit,
) {
    XdCard(title = stringResource(R.string.prof_title), icon = XdIcons.spark) {
        // The index is used only to leave out the divider after the last row.
        state.recommended.forEachIndexed { i, p ->
            val applied = state.applied == p.name
            // Keys this app does not know are skipped when applying, so they are not counted.
            val count = p.values.keys.count { it in SettingsSchema.byKey }
            // A profile counts as applied when its name equals state.applied, and its badge shows
            // the known-key count, so 6 values of which 1 is unknown give 5; while any profile is
            // applied, every Apply button is disabled but delete stays available.
            XdListRow(
                title = p.name,
                meta = p.note ?: stringResource(R.string.prof_from_app),
                badges = if (applied) {
                    { XdBadge(pluralStringResource(R.plurals.prof_applied, count, count), tone = BadgeTone.OK) }
                } else {
                    // Rows of profiles that are not applied carry no badge.
                    null
                },
                trailing = {
                    XdButton(
                        pluralStringResource(R.plurals.prof_apply_n, count, count),
                        { onApply(p) },
                        size = XdButtonSize.SM,
                        enabled = state.applied == null,
                    )
                    XdIconButton(XdIcons.trash, stringResource(R.string.common_delete), { onDelete(p) }, size = 34.dp)
                },
                divider = i < state.recommended.lastIndex,
            )
        }
    }
}

/** What applying [preview] changes: one line per value, the count already equal, the keys skipped. */
@Composable
fun ProfilePreviewDialog(preview: ProfilePreview, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val c = Xd.colors
    // One sheet serves both apply and restore, and preview.restore picks the title, the note and
    // the confirm label.
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(if (preview.restore) R.string.prof_restore_title else R.string.prof_apply_title, preview.profile.name),
        subtitle = stringResource(if (preview.restore) R.string.prof_restore_note else R.string.prof_apply_note),
        footer = {
            XdButton(stringResource(R.string.common_cancel), onDismiss, kind = XdButtonKind.GHOST)
            XdButton(
                if (preview.restore) {
                    stringResource(R.string.prof_restore)
                } else {
                    // The apply label counts the entries of preview.changes, and confirm is
                    // disabled when there are none, so a preview that changes nothing cannot be
                    // confirmed.
                    pluralStringResource(R.plurals.prof_apply_n, preview.changes.size, preview.changes.size)
                },
                onConfirm,
                kind = XdButtonKind.PRIMARY,
                enabled = preview.changes.isNotEmpty(),
            )
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // With no changes the sheet says so instead of showing an empty list.
            if (preview.changes.isEmpty()) {
                Text(stringResource(R.string.prof_nothing), style = XdText.body, color = c.fg2)
            }
            // Each change maps a key to its current value (first) and the value it would get
            // (second).
            for ((key, change) in preview.changes) {
                // A key the schema does not know is still listed, under its raw key and with raw
                // values.
                val s = SettingsSchema.byKey[key]
                val name = s?.let { settingTitle(it) } ?: key
                // Empty values skip valueLabel and stay empty, so a missing toggle value is not
                // shown as off and another type is not shown as the none label.
                val from = if (s != null && change.first.isNotEmpty()) valueLabel(s, change.first) else change.first
                val to = if (s != null && change.second.isNotEmpty()) valueLabel(s, change.second) else change.second
                Text(stringResource(R.string.prof_line_change, name, from, to), style = XdText.body, color = c.fg)
            }
            // Keys already at the profile's value are only counted, not listed.
            if (preview.same > 0) {
                Text(stringResource(R.string.prof_line_same, preview.same), style = XdText.small, color = c.fg3)
            }
            // At most three skipped keys are named; with five skipped, three are listed and
            // prof_skipped_more is added with 2.
            if (preview.skipped.isNotEmpty()) {
                Text(
                    stringResource(R.string.prof_skipped, preview.skipped.take(3).joinToString(", ")) +
                        if (preview.skipped.size > 3) " " + stringResource(R.string.prof_skipped_more, preview.skipped.size - 3) else "",
                    style = XdText.small,
                    color = c.fg3,
                )
            }
        }
    }
}
