/*
 * The community configs of a title: the list from the last search (the client ranks it by how
 * close each config's device is to this one, then by votes), with votes, delete for one's own
 * shares and a preview that opens a config as a recommended profile; and the share form for the
 * draft of the title's own overrides.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.community.CommunityConfig
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.compatibility.CompatStatus
import fenlefen.compose.compatibility.LoadedProfile
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.GameSettingsViewModel.CommunityMessage
import fenlefen.compose.settings.GameSettingsViewModel.CommunityState
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.library.compatShortText
import fenlefen.compose.ui.library.compatStatusText
import fenlefen.compose.ui.library.tone

/** The configs found for the title, the last request's outcome, and "show all" past the first three. */
@Composable
fun CommunityConfigsList(state: CommunityState, vm: GameSettingsViewModel) {
    val context = LocalContext.current
    // The three action wrappers are kept per vm, so they live across recompositions and are
    // rebuilt only for a new vm.
    val vote = remember(vm) { VoteCommunityRef(vm) }
    val delete = remember(vm) { DeleteSharedRef(vm) }
    val preview = remember(vm) { CommunityProfilePreviewRef(vm) }
    // Survives configuration changes. Nothing here sets it back to false once "show all" is
    // tapped.
    var all by rememberSaveable { mutableStateOf(false) }
    // The error and the message notes are independent, so both can show at once.
    state.error?.let { XdNote(it.text(context), NoteTone.ERROR) }
    state.message?.let {
        // Any message other than SHARED shows the deleted text.
        XdNote(stringResource(if (it == CommunityMessage.SHARED) R.string.comm_msg_shared else R.string.comm_msg_deleted), NoteTone.OK)
    }
    // "None found" appears only after a search has returned (fetchedAt set). Before any search, an
    // empty list shows nothing.
    if (state.fetchedAt != null && state.entries.isEmpty()) XdNote(stringResource(R.string.comm_none))
    // Entries keep the order state holds them in. Only the first three show until "show all" is
    // tapped.
    for (entry in if (all) state.entries else state.entries.take(3)) {
        // The meta joins note, device model (or the unknown-device text) and match text with " ·
        // ". Blank parts are dropped, so an empty note leaves no stray separator.
        XdListRow(
            title = entry.name,
            meta = listOf(entry.note, entry.device.model.ifBlank { stringResource(R.string.comm_unknown_device) }, matchText(entry.match(state.device)))
                .filter { it.isNotBlank() }.joinToString(" · "),
            badges = {
                XdBadge(compatShortText(entry.result), tone = tone(entry.result))
                if (entry.yours) XdBadge(stringResource(R.string.comm_yours))
            },
            trailing = {
                // A second tap on one's own vote takes it back.
                TextButton({ vote(entry.id, if (entry.myVote == 1) 0 else 1) }, enabled = !state.busy) {
                    // Tapping "helped" sends 1, or 0 when the current vote is already 1. A current
                    // -1 switches straight to 1. Both vote buttons are disabled while busy; the
                    // preview button is not.
                    CommunityHelpedText(entry, entry.myVote)
                }
                TextButton({ vote(entry.id, if (entry.myVote == -1) 0 else -1) }, enabled = !state.busy) {
                    // The mirror of "helped": sends -1, or 0 when the current vote is already -1.
                    // A blank note is passed to the preview profile as null.
                    CommunityNotHelpedText(entry, entry.myVote)
                }
                XdButton(
                    stringResource(R.string.prof_preview),
                    { preview(LoadedProfile(entry.name, entry.settings, entry.note.ifBlank { null })) },
                    size = XdButtonSize.SM,
                )
                if (entry.yours) {
                    // Only the user's own entries get delete, disabled while a request is busy.
                    XdIconButton(XdIcons.trash, stringResource(R.string.comm_delete), { delete(entry.id) }, enabled = !state.busy, size = 34.dp)
                }
            },
        )
    }
    // With 5 entries and all false, three rows show and this button reveals the other two. After
    // that the button disappears.
    if (!all && state.entries.size > 3) TextButton({ all = true }) { CommunityShowAllLabel(state) }
}

/** How close a config's device is to this phone. */
@Composable
private fun matchText(match: CommunityConfig.Match): String = stringResource(
    when (match) {
        // The when is exhaustive, so a new Match value needs its own text here.
        CommunityConfig.Match.MODEL -> R.string.comm_match_model
        CommunityConfig.Match.SOC -> R.string.comm_match_soc
        CommunityConfig.Match.GPU -> R.string.comm_match_gpu
        CommunityConfig.Match.FAMILY -> R.string.comm_match_family
        CommunityConfig.Match.OTHER -> R.string.comm_match_other
    },
)

/** The share form for [draft]: name, note and the result reached; it sends only a draft with something to upload. */
@Composable
fun CommunityShareSheet(draft: CommunityConfigs.Draft, state: CommunityState?, vm: GameSettingsViewModel) {
    // Needed to turn the request error into text.
    val context = LocalContext.current
    // Name, note and result survive configuration changes. The result starts at PLAYABLE.
    val name = rememberSaveable { mutableStateOf("") }
    val note = rememberSaveable { mutableStateOf("") }
    val result = rememberSaveable { mutableStateOf(CompatStatus.PLAYABLE) }
    // Dismissing the sheet and the cancel button both go through cancelShare.
    XdSheet(
        onDismiss = vm::cancelShare,
        title = stringResource(R.string.comm_share),
        footer = {
            XdButton(stringResource(R.string.common_cancel), vm::cancelShare, kind = XdButtonKind.GHOST)
            CommunityShareButton(vm::share, name, note, result, draft)
        },
    ) {
        Column {
            XdTextInput(name.value, { name.value = it }, label = stringResource(R.string.comm_share_name))
            XdTextInput(note.value, { note.value = it }, label = stringResource(R.string.comm_share_note))
            // Every CompatStatus is offered, each labelled by its status text.
            XdSelect(
                CompatStatus.entries.map { it to it.compatStatusText() },
                result.value,
                { result.value = it },
                label = stringResource(R.string.comm_share_result),
            )
        }
        // Shown when the draft left some settings out, with their count.
        if (draft.skipped > 0) Text(stringResource(R.string.comm_skipped, draft.skipped))
        // A null upload means nothing can be sent. With no settings the note says there is nothing
        // to share; any other case is reported as more than MAX_SETTINGS.
        if (draft.upload == null) {
            XdNote(
                if (draft.settings.isEmpty()) stringResource(R.string.comm_problem_nothing)
                else stringResource(R.string.comm_problem_too_many, CommunityConfigs.MAX_SETTINGS),
                NoteTone.WARN,
            )
        }
        // With no community state yet, no error shows.
        state?.error?.let { XdNote(it.text(context), NoteTone.ERROR) }
    }
}
