/*
 * Draws the dialog the game actions wait on: "Play as…", the disc-content offer, collections,
 * compatibility rating, clearing the shader cache, sharing a run report, messages, and the
 * progress and result of compressing a disc image.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

/** Shows [actions]' pending dialog, if any. */
@Composable
fun GameActionDialogs(actions: GameActions) {
    val library = actions.library
    val toast = LocalXdToast.current
    val context = LocalContext.current
    // The compress sheets follow the compress view model's own state, not pending, so they are
    // drawn on every pass and can show on top of an action dialog.
    CompressDialog(actions.compressVm, library)
    // Draws the pending action's dialog; when pending is null, nothing is drawn. Each button calls
    // back into GameActions, and those methods set pending to null (dismiss, playAs, installDisc,
    // bootAnyway, saveRating, confirmClearShaderCache, shareReport), so the sheet leaves at the
    // next recomposition.
    when (val p = actions.pending) {
        null -> Unit
        is PendingAction.PlayAs -> PlayAsDialog(
            profiles = p.profiles,
            preselected = p.preselected,
            onPlay = { xuid, dontAsk -> actions.playAs(p, xuid, dontAsk) },
            onDismiss = actions::dismiss,
            subtitle = p.game.name,
        )
        is PendingAction.InstallDisc -> XdSheet(
            onDismiss = actions::dismiss,
            title = stringResource(R.string.lib_install_disc_title),
            subtitle = p.game.name,
            footer = {
                XdButton(stringResource(R.string.lib_boot_anyway), { actions.bootAnyway(p) }, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.lib_install), { actions.installDisc(p.game) }, kind = XdButtonKind.PRIMARY)
            },
        ) {
            // The count is passed twice: once to pick the plural form, once as the format
            // argument. For example, 1 picks the "one" text and 3 the "other" text showing "3".
            Text(pluralStringResource(R.plurals.lib_install_disc_text, p.count, p.count), style = XdText.body, color = Xd.colors.fg2)
        }
        is PendingAction.Collections -> {
            // The flow is collected only while this branch is composed, so collections are watched
            // only while the dialog is open, and the list redraws whenever the flow emits.
            val collections by library.collections.collectAsStateWithLifecycle()
            CollectionsDialog(
                gameName = p.game.name,
                gameKey = p.game.identityKey,
                collections = collections,
                onSetMember = { name, member -> library.setCollectionMember(name, p.game.identityKey, member) },
                // A name that can't be used (taken, too many) is told in a toast.
                onCreate = { name -> library.createCollection(name, p.game.identityKey)?.let { toast.show(context.getString(it)) } },
                onDelete = library::deleteCollection,
                onDismiss = actions::dismiss,
            )
        }
        is PendingAction.Rate -> {
            // Ratings are looked up by upper-case title id, so a lower-case titleId such as
            // "abcd1234" still finds "ABCD1234". A title with no entry passes a null status.
            val compat by library.compat.collectAsStateWithLifecycle()
            CompatibilityRatingDialog(
                status = compat[p.titleId.uppercase()],
                onDismiss = actions::dismiss,
                onSave = { status, note -> actions.saveRating(p, status, note) },
            )
        }
        is PendingAction.ClearShaderCache -> XdSheet(
            onDismiss = actions::dismiss,
            title = stringResource(R.string.lib_shader_cache_title),
            subtitle = p.game.name,
            footer = {
                XdButton(stringResource(R.string.common_cancel), actions::dismiss, kind = XdButtonKind.GHOST)
                XdButton(
                    stringResource(R.string.lib_shader_cache_action),
                    { actions.confirmClearShaderCache(p) },
                    kind = XdButtonKind.DANGER,
                )
            },
        ) {
            // The size shown is the bytes stored in the pending action when clearShaderCache was
            // called; it is not measured again here.
            Text(stringResource(R.string.lib_shader_cache_text, formatSize(p.bytes)), style = XdText.body, color = Xd.colors.fg2)
        }
        is PendingAction.Report -> XdSheet(
            onDismiss = actions::dismiss,
            title = stringResource(R.string.lib_share_report),
            expanded = true,
            footer = {
                XdButton(stringResource(R.string.common_close), actions::dismiss, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.common_share), { actions.shareReport(p.text) }, kind = XdButtonKind.PRIMARY)
            },
        ) {
            // The note sits above the report text, and the text uses the mono style so its lines
            // keep their columns.
            XdNote(stringResource(R.string.lib_share_report_note), modifier = Modifier.fillMaxWidth())
            Text(p.text, style = XdText.monoSm, color = Xd.colors.fg)
        }
        is PendingAction.Message -> XdSheet(
            onDismiss = actions::dismiss,
            title = p.title,
            footer = { XdButton(stringResource(R.string.common_ok), actions::dismiss, kind = XdButtonKind.PRIMARY) },
        ) {
            // Message carries a title and text set by GameActions, such as a failed cover change
            // or a game without a title id; its only button dismisses.
            Text(p.text, style = XdText.body, color = Xd.colors.fg2)
        }
    }
}

/** The compress job of [vm]: the replace question, its progress, and its result; closing the result rescans [library]. */
@Composable
private fun CompressDialog(vm: GameCompressViewModel, library: GameLibraryViewModel) {
    // The job's state and its one-off notice come from two separate flows, so a notice can arrive
    // in any state, even Idle.
    val state by vm.state.collectAsStateWithLifecycle()
    val notice by vm.notice.collectAsStateWithLifecycle()
    val toast = LocalXdToast.current
    // Keyed on the notice: after the toast, clearNotice sets it back to null. A later notice with
    // the same text therefore changes the key again and is shown again.
    LaunchedEffect(notice) {
        notice?.let { toast.show(it); vm.clearNotice() }
    }
    // One dismiss action serves as the close and cancel path of every compress sheet, so they all
    // leave the job the same way.
    val dismiss = DismissAction(vm)
    when (val s = state) {
        // Idle shows no sheet. Every other state shows exactly one sheet, chosen by the state's
        // type.
        GameCompressViewModel.State.Idle -> Unit
        is GameCompressViewModel.State.Exists -> XdSheet(
            onDismiss = dismiss,
            title = stringResource(R.string.lib_compress_title),
            subtitle = s.game.name,
            footer = {
                XdButton(stringResource(R.string.common_cancel), dismiss, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.lib_compress_action), { vm.compress(s.game, replace = true) }, kind = XdButtonKind.DANGER)
            },
        ) {
            // Exists: an output is already there. Confirming calls compress again with replace set
            // to true, so the second call does not stop at this question.
            Text(s.message, style = XdText.body, color = Xd.colors.fg2)
        }
        is GameCompressViewModel.State.Running -> XdSheet(
            onDismiss = dismiss,
            title = stringResource(R.string.lib_compress_title),
            subtitle = s.game.name,
        ) {
            // Running has no footer, so closing the sheet is the only action while the percent
            // advances.
            Text(s.message, style = XdText.body, color = Xd.colors.fg2)
            Text(stringResource(R.string.lib_compress_progress, s.percent), style = XdText.body, color = Xd.colors.fg)
        }
        is GameCompressViewModel.State.Done -> XdSheet(
            onDismiss = { dismiss(); library.rescan() },
            title = stringResource(R.string.lib_delete_iso_title),
            subtitle = s.message,
            footer = {
                XdButton(stringResource(R.string.lib_keep_it), { KeepIsoAction(vm)(); library.rescan() }, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.lib_delete_iso), DeleteIsoAction(vm, library), kind = XdButtonKind.DANGER)
            },
        ) {
            // Done asks about the source ISO by name. Closing the sheet and "keep it" both rescan
            // the library after their action, so the list reflects the new file. Delete hands the
            // library to DeleteIsoAction.
            Text(stringResource(R.string.lib_delete_iso_text, s.iso.name), style = XdText.body, color = Xd.colors.fg2)
        }
        is GameCompressViewModel.State.Failed -> XdSheet(
            onDismiss = dismiss,
            title = stringResource(R.string.lib_compress_title),
            subtitle = s.game.name,
            footer = { XdButton(stringResource(R.string.common_ok), dismiss, kind = XdButtonKind.PRIMARY) },
        ) {
            // Failed shows the view model's message, and its single OK button takes the same
            // dismiss path as the other sheets.
            Text(s.message, style = XdText.body, color = Xd.colors.fg2)
        }
    }
}
