/*
 * Renders the profile manager: a sectioned screen for the profile list, the player slots and the
 * delete trash, plus the sheets that sit on top of it. Data flows one way. The view model's four
 * flows are collected into state, and user choices go back as view-model calls. Outcomes return
 * through opState, which drives the busy, done, failed and delete-confirm overlays. Local state
 * variables decide which sheet is open. Each is set by a click and cleared on dismiss, and they
 * are independent, so more than one sheet can be open at the same time.
 */
package fenlefen.compose.ui.profile

import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import fenlefen.compose.R
import fenlefen.compose.core.Gamertag
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.data.ProfileSlots
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.saves.TitleUsage
import fenlefen.compose.saves.TrashedProfile
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdMenuItem
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSectionedScreen
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSheetOption
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.design.focusRing
import fenlefen.compose.ui.settings.optionText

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
    val slots = loaded?.slots ?: List(4) { "" }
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
            id = "list",
            title = stringResource(R.string.xd_pf_sec_list),
            icon = XdIcons.user,
            trailing = players.takeIf { it.isNotEmpty() }?.size?.toString(),
            content = { listBody() },
        ),
        XdSection(
            id = "players",
            title = stringResource(R.string.xd_pf_sec_players),
            icon = XdIcons.gamepad,
            subtitle = stringResource(R.string.xd_pf_players_lead),
            content = {
                Players(
                    profiles = players,
                    slots = slots,
                    onPick = { slot -> slotPicking = slot },
                    onNobody = { slot -> vm.setPlayer(slot, null) },
                )
            },
        ),
        XdSection(
            id = "trash",
            title = stringResource(R.string.xd_pf_sec_trash),
            icon = XdIcons.trash,
            trailing = trash.takeIf { it.isNotEmpty() }?.size?.toString(),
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
        selected = section,
        onSelect = { section = it },
        area = XdArea.PROFILES,
        subtitle = subtitle,
        onBack = onBack,
        icon = XdIcons.user,
        headerActions = {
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
                        lead = links.gameArt(usage.titleId)?.let { art -> { gameArtContent(art) } },
                        divider = index < games.lastIndex,
                        trailing = gameRowActions(links, usage, onNavigate = { savesOf = null }),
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
                style = XdText.body,
                color = Xd.colors.fg2,
            )
        }
    }

    // --- Busy / done / failed --------------------------------------------------------------------
    when (val s = op) {
        is ProfileManagerViewModel.OpState.Busy -> XdSheet(onDismiss = {}, title = null, dismissible = false) {
            // An empty onDismiss and dismissible = false keep this sheet up until opState leaves
            // Busy.
            Text(s.message, style = XdText.label, color = Xd.colors.fg)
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
            Text(s.message, style = XdText.body, color = Xd.colors.fg2)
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
            Text(deleteSummaryText(s.entry, s.summary, links), style = XdText.body, color = Xd.colors.fg2)
        }
        // Nothing is drawn while idle.
        ProfileManagerViewModel.OpState.Idle -> Unit
    }
}

/*
 * Turns a profile entry into the short texts a profile list shows and draws its round avatar. The
 * texts cover active or borrowed status, language and region labels, and a saves summary. The two
 * callbacks take the editor's close action: each closes it before handing the
 * entered tag, language, country and image Uri to the view model, so the editor closes before the
 * model work is requested.
 */

/** Closes the editor, then creates the new profile. */
internal fun createFromForm(
    model: ProfileManagerViewModel,
    tag: String,
    language: Int,
    country: Int,
    uri: Uri?,
    close: () -> Unit,
) {
    // Resetting the state first dismisses the editor before the create request is made.
    close()
    model.create(tag, language, country, uri)
}

/** Closes the editor, then renames the profile being edited. */
internal fun submitRename(
    model: ProfileManagerViewModel,
    editing: Editing,
    tag: String,
    language: Int,
    country: Int,
    uri: Uri?,
    close: () -> Unit,
) {
    close()
    // Only valid while the state being edited is a Rename, because the cast throws
    // ClassCastException for any other Editing value.
    model.rename((editing as Editing.Rename).entry.xuid, tag, language, country, uri)
}

/**
 * The active label wins. Otherwise ProfileSlots is asked whether another player in otherInUse is
 * using this xuid, giving a "signs in as" line naming them. The result is null when neither
 * applies.
 */
@Composable
fun statusText(profile: ProfileManagerViewModel.ProfileEntry, otherInUse: List<String>): String? =
    when {
        profile.isActive -> stringResource(R.string.pf_active_p1)
        else -> ProfileSlots.otherPlayerOf(otherInUse, profile.xuid)?.let { player ->
            stringResource(R.string.pf_signs_in_as_p, player)
        }
    }

@Composable
fun languageText(profile: ProfileManagerViewModel.ProfileEntry): String {
    val context = LocalContext.current
    // Option values are strings, so only those that parse as the stored numeric id can match. A
    // missing setting or no match leaves that part null.
    val language = LANGUAGE
        ?.let { setting ->
            setting.options.firstOrNull { it.value.toIntOrNull() == profile.language }
                ?.let { option -> optionText(context, setting, option.value, option.label) }
        }
    val country = COUNTRY
        ?.let { setting ->
            setting.options.firstOrNull { it.value.toIntOrNull() == profile.country }
                ?.let { option -> optionText(context, setting, option.value, option.label) }
        }
    // Labels A and B give "A · B", a single label stands alone, and no labels give an em dash.
    return listOfNotNull(language, country).joinToString(" \u00b7 ").ifEmpty { "\u2014" }
}

/**
 * Local-save summary for this profile: how many games have saved data on disk and
 * the total size (e.g. "3 games · 35.0 MB").
 */
@Composable
fun savesText(managed: ProfileContentSummary?): String {
    val context = LocalContext.current
    // A null summary counts as zero games and shows the no-saves text.
    val titles = managed?.gameTitles.orEmpty()
    if (titles.isEmpty()) return stringResource(R.string.xd_pf_no_saves)
    val games = pluralStringResource(R.plurals.xd_pf_games, titles.size, titles.size)
    // The per-title byte counts are summed, then shortened by the platform formatter.
    val bytes = titles.sumOf { it.bytes }
    return "$games \u00b7 ${Formatter.formatShortFileSize(context, bytes)}"
}

@Composable
fun ProfileAvatar(
    xuid: String,
    gamertag: String,
    hasTile: Boolean,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // A saved tile is loaded from its path and cropped to a circle. Without one, a coloured
    // initial is drawn instead.
    if (hasTile) {
        AsyncImage(
            model = ProfilePaths.tile64Path(xuid),
            contentDescription = null,
            modifier = modifier
                .size(size)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // Fallback: a colour picked from the xuid with the gamertag's initial.
        val hues = listOf(
            Color(0xFF2E6B3A), Color(0xFF6B3F9E), Color(0xFF9A5A16),
            Color(0xFF1C7C86), Color(0xFF8A2F3C), Color(0xFF3F5BA8),
        )
        // floorMod keeps the index within 0 to 5 even for negative hash codes; for example, a hash
        // of -1 picks index 5. The same xuid always gets the same colour.
        val color = hues[Math.floorMod(xuid.hashCode(), hues.size)]
        Box(
            modifier = modifier
                .size(size)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center,
        ) {
            // An empty gamertag shows "?". The font is 42% of the avatar size, so a 40 dp avatar
            // gets 16.8 sp.
            Text(
                text = gamertag.firstOrNull()?.toString()?.uppercase() ?: "?",
                color = Color.White,
                style = XdText.h2.copy(fontSize = (size.value * 0.42f).sp),
            )
        }
    }
}

/*
 * Helpers for the profiles screen: a captioned field layout, and a builder that assembles the
 * delete-profile confirmation text from string resources into one sentence-like string.
 */
/**
 * Stacks a small caption above caller-supplied content with a fixed 6dp gap; the modifier goes to
 * the outer column and has no default.
 */
@Composable
internal fun Field(
    label: String,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(label, style = XdText.labelSm, color = Xd.colors.fg2)
        content()
    }
}

/**
 * Compose the impact summary shown in the delete-profile dialog: the profile's display name,
 * the saves it holds (game titles, file count and size in MB), an optional note that the
 * count may be incomplete, and the trash notice, joined with spaces.
 *
 * Game titles are resolved to human names via the configured [ProfilesLinks], falling back
 * to the raw title id when unknown. When the summary is truncated a sentence notes the
 * count may be incomplete.
 */
@Composable
private fun deleteSummaryText(
    entry: ProfileManagerViewModel.ProfileEntry,
    summary: ProfileContentSummary,
    links: ProfilesLinks,
): String {
    // A gamertag that is empty or only whitespace falls back to the xuid.
    val name = entry.gamertag.ifBlank { entry.xuid }
    val titleNames = summary.gameTitles.map { links.gameName(it.titleId) ?: it.titleId }
    // Divides by 1,048,576 bytes per MB, so 5,242,880 bytes gives 5.0, shown as "5.0".
    val sizeMb = summary.bytes / 1_048_576.0
    val saves = if (titleNames.isEmpty()) {
        stringResource(R.string.pf_del_no_saves)
    } else {
        // The first count selects the plural form; the repeated count, the names, the file count
        // and the size are its format arguments.
        pluralStringResource(
            R.plurals.pf_del_saves,
            titleNames.size,
            titleNames.size,
            titleNames.joinToString(", "),
            summary.files,
            "%.1f".format(sizeMb),
        )
    }
    val nameLine = stringResource(R.string.pf_del_name, name)
    // Is null unless truncated, so listOfNotNull drops it and no double space appears.
    val partial = stringResource(R.string.pf_del_partial).takeIf { summary.truncated }
    val trash = stringResource(R.string.pf_del_trash)
    return listOfNotNull(nameLine, saves, partial, trash).joinToString(" ")
}

/*
 * Lays out profile entries as a grid of cards whose column count follows the available width, with
 * a card for creating a profile at the end and a note below. Each card gets the entry's summary,
 * looked up by its xuid, and callbacks already bound to that entry.
 */
@Composable
internal fun TouchProfiles(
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

/*‚îÄ‚îÄ‚îÄ COMPOSABLE: profile card ‚îÄ‚îÄ‚îÄ*/

/*
 * Renders one profile as a rounded card: a header row with the avatar, name, optional status badge
 * and raw xuid, then a two-row key/value block, then a wrapping row of action buttons. The whole
 * look depends on entry.isActive, which changes the background, the border, the badge tone and
 * whether the make-active button appears. The card keeps no state of its own; every button
 * forwards to a callback the caller supplies.
 */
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
                icon = XdIcons.save,
                enabled = summary?.gameTitles?.isNotEmpty() == true,
            )
        }
    }
}

/*
 * Renders the profile picker screen pieces: a horizontal row of controller profiles ending in a
 * "create" entry, a dashed-free outlined card for making a new profile, and a generic selectable
 * tile. Each piece shares the same modifier order: focus ring first, then clip to a rounded shape,
 * then drawing and click handling, then inner padding. Because clip comes before background,
 * border and clickable, fills and the press ripple stay inside the rounded corners, while the
 * focus ring sits outside the clip.
 */
/**
 * Outlined card that only sets a minimum height of 170dp, so it can grow to match taller
 * neighbours; the icon has no content description because the label text below already names the
 * action.
 */
@Composable
private fun NewProfileCard(onClick: () -> Unit, modifier: Modifier) {
    val colors = Xd.colors
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = modifier
            .heightIn(min = 170.dp)
            .focusRing(shape)
            .clip(shape)
            // Solid outline separating the card from the background.
            .border(1.5.dp, colors.line2, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(XdIcons.plus, contentDescription = null, modifier = Modifier.size(30.dp), tint = colors.fg2)
        Text(stringResource(R.string.pf_create), color = colors.fg2, style = XdText.label)
    }
}

/**
 * Lays out the profiles row with a note underneath; the lists are passed through unchanged to the
 * row items.
 */
@Composable
internal fun ControllerProfiles(
    profiles: List<ProfileManagerViewModel.ProfileEntry>,
    names: List<String>,
    onProfileClick: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onNewProfile: () -> Unit,
) {
    val colors = Xd.colors
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // One row item per profile index, so three profiles give four items in total once the
            // create entry is added.
            items(profiles.size) { index ->
                profileItem(index, profiles, onProfileClick, colors, names)
            }
            // The "Create profile" placeholder is rendered as the final item of the row.
            item { newProfileItem(onNewProfile, colors) }
        }
        Text(stringResource(R.string.xd_pf_c_note), color = colors.fg3, style = XdText.note)
    }
}

/**
 * Fixed 160dp-wide tile whose content is supplied by the caller; padding is applied after
 * clickable, so the whole padded area responds to taps.
 */
@Composable
internal fun BigTile(onClick: () -> Unit, selected: Boolean, content: @Composable () -> Unit) {
    val colors = Xd.colors
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier = Modifier
            .width(160.dp)
            .focusRing(shape)
            .clip(shape)
            .background(if (selected) colors.acc.copy(alpha = 0.12f) else colors.s1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

/*
 * Renders two parts of the profile screen: a trash section that lists removed profiles with their
 * removal time and restore or purge actions, and a tappable row for choosing a profile. Both read
 * colors from the shared Xd theme and hold no state of their own. Every action goes back to the
 * caller through callbacks, so the caller owns restoring, purging and selection.
 */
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
                        title = t.gamertag?.ifBlank { null } ?: t.xuid,
                        meta = stringResource(R.string.pf_removed_on, date),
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
    profile: ProfileManagerViewModel.ProfileEntry,
    status: String,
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
            xuid = profile.xuid, gamertag = profile.gamertag, hasTile = profile.hasAvatar,
            size = 36.dp,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // A null, empty or whitespace-only gamertag falls back to the xuid, so the row is
            // never left without a name.
            Text(
                text = profile.gamertag.takeIf { it.isNotBlank() } ?: profile.xuid,
                color = c.fg,
                style = XdText.label,
            )
            Text(status, color = c.fg3, style = XdText.small)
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

/*
 * Draws four player slots as a grid of cards, each showing the profile whose XUID matches that
 * slot's entry, with action pills that report the zero-based slot index to the caller through
 * onPick or onNobody. The grid's column count follows the available width. Below the grid, a note
 * and a switch read and write a boolean "ask" flag in the private SharedPreferences file
 * "profile_pick". The flag defaults to true when nothing has been stored yet.
 */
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
                                    // The claim pill appears for every slot as soon as any profile
                                    // exists, even an empty slot, where it is drawn neutral.
                                    if (profiles.isNotEmpty()) {
                                        slotPill(stringResource(if (prof != null) R.string.xd_pf_change else R.string.xd_pf_choose), prof != null) { onPick(p) }
                                    }
                                    if (prof != null && p > 0) {
                                        // Only occupied console slots get the clear pill, and it always
                                        // uses neutral styling; it passes the same index p to
                                        // onNobody.
                                        slotPill(stringResource(R.string.pf_nobody), false) { onNobody(p) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Text(stringResource(R.string.pf_players_note), style = XdText.note, color = x.fg3)
        // remember keeps one SharedPreferences handle across recompositions. ask reads the stored
        // flag only on first composition, so a change made elsewhere shows only after this
        // composable re-enters composition.
        val prefs = remember { ctx.getSharedPreferences("profile_pick", Context.MODE_PRIVATE) }
        var ask by remember { mutableStateOf(prefs.getBoolean("ask", true)) }
        XdSheetOption(stringResource(R.string.pf_ask), null, stringResource(if (ask) R.string.pf_ask_on else R.string.pf_ask_off)) {
            // The handler is remembered against prefs so the switch receives a stable lambda. It
            // sets local state first, so the label and switch update at once, and then persists
            // the value with apply(), which writes to disk asynchronously.
            XdSwitch(ask, remember(prefs) { { v: Boolean -> ask = v; prefs.edit().putBoolean("ask", v).apply() } })
        }
    }
}

/**
 * The create / edit form: the gamer picture (from the system photo picker), the gamertag and the
 * language and region. Submitting hands the four values to [onSubmit]; the picture is null when
 * none was picked.
 */
@Composable
fun ProfileForm(
    entry: ProfileManagerViewModel.ProfileEntry?,
    onDismiss: () -> Unit,
    onSubmit: (String, Int, Int, Uri?) -> Unit,
) {
    val c = Xd.colors
    val gamertag = remember { mutableStateOf(entry?.gamertag.orEmpty()) }
    val language = remember { mutableIntStateOf(entry?.language ?: DEFAULT_LANGUAGE) }
    val country = remember { mutableIntStateOf(entry?.country ?: DEFAULT_COUNTRY) }
    val avatar = remember { mutableStateOf<Uri?>(null) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) avatar.value = uri
    }
    val valid = Gamertag.isValid(gamertag.value)
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(if (entry == null) R.string.pf_create else R.string.pf_edit_title),
        subtitle = stringResource(if (entry == null) R.string.xd_pf_new_sub else R.string.xd_pf_edit_sub),
        footer = { ProfileFormActions(onDismiss, entry, onSubmit, gamertag, language, country, valid, avatar) },
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A new pick is shown as is; otherwise the saved tile or the initial.
            val picked = avatar.value
            if (picked != null) {
                AsyncImage(
                    model = picked,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                ProfileAvatar(entry?.xuid ?: "", gamertag.value, entry?.hasAvatar == true, 64.dp)
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                XdButton(
                    label = stringResource(if (picked != null) R.string.xd_pf_avatar_new else R.string.pf_pick_avatar),
                    onClick = { pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    kind = XdButtonKind.GHOST,
                    size = XdButtonSize.SM,
                    icon = XdIcons.image,
                )
                Text(stringResource(R.string.pf_avatar), style = XdText.small, color = c.fg3)
            }
        }
        XdTextInput(
            value = gamertag.value,
            onValueChange = { gamertag.value = it.take(Gamertag.MAX_LENGTH) },
            label = stringResource(R.string.pf_gamertag),
            placeholder = stringResource(R.string.pf_gamertag_rule),
            modifier = Modifier.fillMaxWidth(),
        )
        // A tag that breaks the rule says so under the field; an empty one does not yet.
        if (gamertag.value.isNotEmpty() && !valid) {
            Text(stringResource(R.string.pf_gamertag_rule), style = XdText.note, color = c.errText)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            LanguageField(language, Modifier.weight(1f))
            CountryField(country, Modifier.weight(1f))
        }
        Text(stringResource(R.string.xd_pf_form_note), style = XdText.note, color = c.fg3)
    }
}

/**
 * The actions of one profile, in its sheet (and the controller layout's menu): make active, edit,
 * open its saves and move it to the trash. Each action closes the sheet first.
 */
@Composable
internal fun ProfileSheetContent(
    entry: ProfileManagerViewModel.ProfileEntry,
    vm: ProfileManagerViewModel,
    games: List<TitleUsage>,
    sheetEntry: (ProfileManagerViewModel.ProfileEntry?) -> Unit,
    editing: (Editing) -> Unit,
    summaries: Map<String, ProfileContentSummary>,
    savesOf: (ProfileManagerViewModel.ProfileEntry?) -> Unit,
) {
    Column {
        if (!entry.isActive) {
            XdMenuItem(
                label = stringResource(R.string.xd_pf_make_active),
                icon = XdIcons.check,
                sub = stringResource(R.string.xd_pf_make_active_sub),
                onClick = { sheetEntry(null); vm.setActive(entry.xuid) },
            )
        }
        XdMenuItem(
            label = stringResource(R.string.pf_edit),
            icon = XdIcons.user,
            sub = stringResource(R.string.xd_pf_edit_sub),
            onClick = { sheetEntry(null); editing(Editing.Rename(entry)) },
        )
        // With no saved games there is nothing to open.
        if (games.isNotEmpty()) {
            XdMenuItem(
                label = stringResource(R.string.xd_pf_saves),
                icon = XdIcons.save,
                sub = savesText(summaries[entry.xuid]),
                onClick = { sheetEntry(null); savesOf(entry) },
            )
        }
        XdMenuItem(
            label = stringResource(R.string.pf_trash),
            icon = XdIcons.trash,
            tint = Xd.colors.errText,
            onClick = { sheetEntry(null); vm.requestDelete(entry) },
        )
    }
}

/** One profile tile of the controller layout: picture, name and status. */
@Composable
internal fun profileItem(
    index: Int,
    profiles: List<ProfileManagerViewModel.ProfileEntry>,
    onProfileClick: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    colors: XdColors,
    names: List<String>,
) {
    val profile = profiles[index]
    BigTile(onClick = { onProfileClick(profile) }, selected = profile.isActive) {
        ProfileAvatar(profile.xuid, profile.gamertag, profile.hasAvatar, 56.dp)
        Text(
            profile.gamertag.ifBlank { profile.xuid },
            style = XdText.label,
            color = colors.fg,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(statusText(profile, names) ?: languageText(profile), style = XdText.small, color = colors.fg3, maxLines = 1)
    }
}

/** The last tile of the controller layout: create a profile. */
@Composable
internal fun newProfileItem(onNewProfile: () -> Unit, colors: XdColors) {
    BigTile(onClick = onNewProfile, selected = false) {
        Icon(XdIcons.plus, contentDescription = null, modifier = Modifier.size(56.dp), tint = colors.fg2)
        Text(stringResource(R.string.pf_create), style = XdText.label, color = colors.fg2)
    }
}
