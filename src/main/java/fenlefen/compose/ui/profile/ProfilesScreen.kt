/*
 * Renders the profile manager: a sectioned screen for the profile list, the player slots and the
 * delete trash, plus the sheets that sit on top of it. Data flows one way. The view model's four
 * flows are collected into state, and user choices go back as view-model calls. Outcomes return
 * through opState, which drives the busy, done, failed and delete-confirm overlays. Local state
 * variables decide which sheet is open. Each is set by a click and cleared on dismiss, and they
 * are independent, so more than one sheet can be open at the same time.
 */
package fenlefen.compose.ui.profile

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.R
import fenlefen.compose.data.ProfileSlots
import fenlefen.compose.saves.TrashedProfile
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdMenuItem
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSectionedScreen
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

// The language choice from the settings schema, or null when the schema lacks it.
internal val LANGUAGE = listChoice("Console|user_language")

// The country choice from the settings schema, or null when the schema lacks it.
internal val COUNTRY = listChoice("Console|user_country")

// The schema defaults as numbers, falling back to 1 and 103.
private val DEFAULT_LANGUAGE = LANGUAGE?.default?.toIntOrNull() ?: 1

/**
 * Because of toIntOrNull, a schema default that is missing or not a whole number also falls back,
 * so a default of "abc" yields 103 and does not throw.
 */
private val DEFAULT_COUNTRY = COUNTRY?.default?.toIntOrNull() ?: 103

/**
 * The safe cast returns null both when the key is absent and when the key names a setting of
 * another kind.
 */
private fun listChoice(key: String): Setting.ListChoice? = SettingsSchema.byKey[key] as? Setting.ListChoice

/**
 * The profile manager: a sectioned screen with the profile list, the players and the delete
 * trash, plus a create-profile action. Each decision opens its own sheet.
 *
 * @param onBack Called when the user navigates back.
 * @param links Game name and art lookups used by the sheets.
 * @param initialSection The section to open on ("trash" to land the delete trash).
 */
@Composable
fun ProfilesScreen(
    vm: ProfileManagerViewModel,
    onBack: () -> Unit,
    links: ProfilesLinks = ProfilesLinks(),
    initialSection: String? = null,
) {
    // Needed only to format byte counts in the saves sheet.
    val context = LocalContext.current
    // Shows the message of a finished operation.
    val toast = LocalXdToast.current
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED and resumes
    // with the latest value.
    val state by vm.listState.collectAsStateWithLifecycle()
    val op by vm.opState.collectAsStateWithLifecycle()
    val trash by vm.trash.collectAsStateWithLifecycle()
    val summaries by vm.summaries.collectAsStateWithLifecycle()

    // The create / rename form; Editing.None while it is closed.
    var editing by remember { mutableStateOf<Editing>(Editing.None) }
    // The trashed profile waiting for purge confirmation; null keeps the confirm sheet closed.
    var purgeTarget by remember { mutableStateOf<TrashedProfile?>(null) }
    // The profile whose sheet is open.
    var sheetEntry by remember { mutableStateOf<ProfileManagerViewModel.ProfileEntry?>(null) }
    // The profile whose per-title saves are open.
    var savesOf by remember { mutableStateOf<ProfileManagerViewModel.ProfileEntry?>(null) }
    // Which player slot is being filled: null for none, 0 for profile 1, and 1..3 for the player
    // signed in at that console slot.
    var slotPicking by remember { mutableStateOf<Int?>(null) }

    // Whichever section is showing. Saved, not remembered, so it survives recreation.
    var section by rememberSaveable {
        // initialSection is read only on first composition. After that the saved value wins, so a
        // later change to the parameter does not move the screen.
        mutableStateOf(initialSection ?: "list")
    }

    // Any state other than Loaded gives an empty player list and four empty slots, so every
    // section draws empty and does not wait.
    val loaded = (state as? ProfileManagerViewModel.ListState.Loaded)
    val players = loaded?.profiles.orEmpty()
    // Four slots. Index 0 is profile 1 and 1..3 are console slots, the same numbering slotPicking
    // uses.
    val slots = loaded?.slots ?: List(4) { null }
    // If several entries are flagged active, only the first counts for the subtitle.
    val active = players.firstOrNull { it.isActive }

    // Setters are passed in, not the state itself, so the list can open the profile sheet, the
    // form and the saves sheet without owning that state.
    val listBody = @Composable {
        ProfilesListBody(
            vm = vm, state = state, sheetEntry = { sheetEntry = it },
            editing = { editing = it }, summaries = summaries, savesOf = { savesOf = it },
        )
    }

    // The section keys must match the values stored in section, including any initialSection, or
    // no section will match selectedKey. An empty list or trash passes a null count, not "0".
    val sections = listOf(
        XdSection(
            key = "list",
            title = stringResource(R.string.xd_pf_sec_list),
            icon = XdIcons.user,
            count = players.takeIf { it.isNotEmpty() }?.size?.toString(),
            content = { listBody() },
        ),
        XdSection(
            key = "players",
            title = stringResource(R.string.xd_pf_sec_players),
            icon = XdIcons.gamepad,
            intro = stringResource(R.string.xd_pf_players_lead),
            content = {
                Players(
                    players = players,
                    slots = slots,
                    onPickSlot = { slot -> slotPicking = slot },
                    onClearSlot = { slot -> vm.setPlayer(slot, null) },
                )
            },
        ),
        XdSection(
            key = "trash",
            title = stringResource(R.string.xd_pf_sec_trash),
            icon = XdIcons.trash,
            count = trash.takeIf { it.isNotEmpty() }?.size?.toString(),
            heading = stringResource(R.string.xd_pf_trash_heading),
            content = {
                Trash(
                    trash = trash,
                    onRestore = { vm.restore(it.id) },
                    onPurge = { purgeTarget = it },
                )
            },
        ),
    )

    // With three players, the plural resource picks its form for 3, followed by " · " and the
    // active line. A blank gamertag shows the xuid there, and no active profile shows the
    // no-active text.
    val subtitle = pluralStringResource(R.plurals.xd_pf_count, players.size, players.size) +
        " · " + (active?.let { stringResource(R.string.xd_pf_active_is, it.gamertag.ifBlank { it.xuid }) }
            ?: stringResource(R.string.xd_pf_no_active))

    // Section changes are written back into the saveable state, so the chosen tab survives
    // recreation.
    XdSectionedScreen(
        title = stringResource(R.string.lib_menu_profiles),
        sections = sections,
        selectedKey = section,
        onSectionChange = { section = it },
        area = XdArea.PROFILES,
        subtitle = subtitle,
        onBack = onBack,
        icon = XdIcons.user,
        action = {
            // Opens the create-profile form.
            XdButton(
                label = stringResource(R.string.pf_create),
                icon = XdIcons.plus,
                size = XdButtonSize.SM,
                onClick = { editing = Editing.Create },
            )
        },
    )

    // --- Create / rename form sheet ------------------------------------------------------------
    when (val modal = editing) {
        // No form is drawn while closed.
        Editing.None -> Unit
        // A null entry makes this a create form. The close action is handed to createFromForm as
        // its last argument, so the form stays open until that helper calls it.
        Editing.Create -> ProfileForm(
            entry = null,
            onDismiss = { editing = Editing.None },
            onSubmit = { gamertag, language, country, gamerpic ->
                createFromForm(vm, gamertag, language, country, gamerpic) { editing = Editing.None }
            },
        )
        is Editing.Rename -> ProfileForm(
            entry = modal.entry,
            onDismiss = { editing = Editing.None },
            onSubmit = { gamertag, language, country, gamerpic ->
                submitRename(vm, modal, gamertag, language, country, gamerpic) { editing = Editing.None }
            },
        )
    }

    // --- Per-profile sheet -----------------------------------------------------------------------
    sheetEntry?.let { profile ->
        val games = summaries[profile.xuid]?.gameTitles.orEmpty()
        // If statusText returns null, the subtitle falls back to the xuid.
        XdSheet(
            onDismiss = { sheetEntry = null },
            title = profile.gamertag.ifBlank { profile.xuid },
            subtitle = statusText(profile, slots) ?: profile.xuid,
        ) {
            // Gets the same setters as the list body, so actions inside the sheet can switch to
            // the form or the saves sheet, or close this one.
            ProfileSheetContent(
                entry = profile, vm = vm, games = games,
                sheetEntry = { sheetEntry = it },
                editing = { editing = it },
                summaries = summaries,
                savesOf = { savesOf = it },
            )
        }
    }

    // --- Per-title saves for one profile ---------------------------------------------------------
    savesOf?.let { profile ->
        val games = summaries[profile.xuid]?.gameTitles.orEmpty()
        // A profile with no summary gets an empty game list, so the subtitle counts zero games.
        XdSheet(
            onDismiss = { savesOf = null },
            title = stringResource(R.string.xd_pf_saves_of, profile.gamertag.ifBlank { profile.xuid }),
            subtitle = pluralStringResource(R.plurals.xd_pf_games_here, games.size, games.size),
        ) {
            Column {
                // For three games, rows 0 and 1 get a divider and row 2 does not, because index 2
                // equals lastIndex.
                for ((index, usage) in games.withIndex()) {
                    // The title falls back to the raw titleId when no name is known. Art is shown
                    // only when a lookup exists, and following a row action closes this sheet.
                    XdListRow(
                        title = links.gameName(usage.titleId) ?: usage.titleId,
                        meta = Formatter.formatShortFileSize(context, usage.bytes),
                        icon = XdIcons.save,
                        art = links.gameArt(usage.titleId)?.let { art -> { gameArtContent(art) } },
                        divider = index < games.lastIndex,
                        actions = gameRowActions(links, usage, onNavigate = { savesOf = null }),
                    )
                }
            }
        }
    }

    // --- The slot picker -------------------------------------------------------------------------
    // One picker for every slot, profile 1's included.
    slotPicking?.let { slot ->
        XdSheet(
            onDismiss = { slotPicking = null },
            title = if (slot == 0) stringResource(R.string.xd_pf_slot_p1_title)
                else stringResource(R.string.pf_player_signs_in_as, slot + 1),
        ) {
            // Slot 0 chooses the active profile through setActive, and slots 1..3 assign a player
            // through setPlayer.
            Column {
                // A console slot can be empty; profile 1 cannot.
                if (slot > 0) {
                    // Closes the picker, then clears the slot.
                    XdMenuItem(
                        label = stringResource(R.string.pf_nobody),
                        icon = XdIcons.x,
                        onClick = {
                            slotPicking = null
                            vm.setPlayer(slot, null)
                        },
                    )
                }
                // Every profile is listed, with exclusions only for the active one as below.
                for (profile in players) {
                    // On any slot but profile 1 the active profile is omitted: it belongs to
                    // profile 1, so it can never be a player on a console slot.
                    if (slot != 0 && profile.isActive) continue
                    // The result is compared against slot + 1, so it is read as a player number,
                    // not an index. When picking for slot 2 (player 3), a result of 3 is dropped,
                    // because the profile already sits in that slot.
                    val movesFrom = ProfileSlots.otherPlayerOf(slots, profile.xuid)
                        ?.takeIf { it != slot + 1 && !profile.isActive }
                    // The status shows the first case that holds: active, then moving from another
                    // player, then the profile's language. For selection, an empty or out-of-range
                    // slot gives null, and String?.equals then returns false. The click closes the
                    // picker before calling the view model.
                    ProfileChoice(
                        profile = profile,
                        status = when {
                            profile.isActive -> stringResource(R.string.pf_active_p1)
                            movesFrom != null -> stringResource(R.string.pf_moves_from, movesFrom)
                            else -> languageText(profile)
                        },
                        selected = slots.getOrNull(slot).equals(profile.xuid, ignoreCase = true),
                        onClick = {
                            slotPicking = null
                            if (slot == 0) vm.setActive(profile.xuid) else vm.setPlayer(slot, profile.xuid)
                        },
                    )
                }
            }
            // This note is shown only on the profile 1 picker.
            if (slot == 0) {
                XdNote(stringResource(R.string.xd_pf_slot_p1_note))
            }
        }
    }

    // --- Purge confirmation ----------------------------------------------------------------------
    purgeTarget?.let { doomed ->
        XdSheet(
            onDismiss = { purgeTarget = null },
            title = stringResource(R.string.pf_purge_title),
            footer = {
                XdButton(stringResource(R.string.common_cancel), kind = XdButtonKind.GHOST, onClick = { purgeTarget = null })
                XdButton(
                    label = stringResource(R.string.pf_purge),
                    kind = XdButtonKind.DANGER,
                    onClick = {
                        purgeTarget = null
                        vm.purge(doomed.id)
                    },
                )
            },
        ) {
            // Confirming clears purgeTarget before purging by id, so the sheet closes at once.
            // Cancel and dismiss only clear the target.
            Text(
                text = stringResource(R.string.pf_purge_text, doomed.xuid),
                style = XdText.Body,
                color = Xd.colors.fg2,
            )
        }
    }

    // --- Busy / done / failed --------------------------------------------------------------------
    when (val s = op) {
        is ProfileManagerViewModel.OpState.Busy -> XdSheet(onDismiss = {}, title = null, dismissible = false) {
            // An empty onDismiss and dismissible = false keep this sheet up until opState leaves
            // Busy.
            Text(s.message, style = XdText.Label, color = Xd.colors.fg)
            // No progress value is given, so the bar runs indeterminate.
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = Xd.colors.acc,
                trackColor = Xd.colors.s3,
            )
        }
        is ProfileManagerViewModel.OpState.Done -> LaunchedEffect(s) {
            // Keyed on s, so the toast fires once for each Done value and not on every
            // recomposition. It then calls vm.dismiss.
            toast.show(s.message)
            vm.dismiss()
        }
        is ProfileManagerViewModel.OpState.Failed -> XdSheet(
            onDismiss = { vm.dismiss() },
            title = stringResource(R.string.pf_failed),
            footer = { XdButton(stringResource(R.string.common_ok), kind = XdButtonKind.PRIMARY, onClick = { vm.dismiss() }) },
        ) {
            // OK and dismissing both call vm.dismiss, so the failure stays until the user
            // acknowledges it.
            Text(s.message, style = XdText.Body, color = Xd.colors.fg2)
        }
        is ProfileManagerViewModel.OpState.ConfirmDelete -> XdSheet(
            onDismiss = vm::dismiss,
            title = stringResource(R.string.pf_trash_title),
            footer = {
                XdButton(stringResource(R.string.common_cancel), kind = XdButtonKind.GHOST, onClick = vm::dismiss)
                XdButton(
                    label = stringResource(R.string.pf_trash),
                    kind = XdButtonKind.DANGER,
                    onClick = { vm.delete(s.entry.xuid) },
                )
            },
        ) {
            // The trash button calls vm.delete but does not dismiss the sheet. It stays open until
            // the view model moves opState on.
            Text(deleteSummaryText(s.entry, s.summary, links), style = XdText.Body, color = Xd.colors.fg2)
        }
        // Nothing is drawn while idle.
        ProfileManagerViewModel.OpState.Idle -> Unit
    }
}
