/*
 * Builds the per-game page: it gathers library, settings, global-settings and patch state as
 * Compose state, then lays that state out as sections. Controller mode gets one canvas of
 * sections; touch mode gets grouped pages. A single saved section key drives navigation, and each
 * layout maps that key onto the sections it has. Settings are edited through either a per-game or
 * a global overlay that both share one panel state. A lifecycle observer flushes staged edits on
 * pause and on leaving the page, and reloads on resume. Sheets for launch options, more actions,
 * presets and TOML are toggled by local flags and drawn after the main page.
 */
package fenlefen.compose.ui.game

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import fenlefen.compose.R
import fenlefen.compose.data.CoverStore
import fenlefen.compose.data.Game
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.PinnedSettings
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.settings.SettingLevelStore
import fenlefen.compose.settings.SettingValue
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.LocalSwapConfirm
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.WithCoverColors
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdMenuItem
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSheetOption
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToml
import fenlefen.compose.ui.design.rememberCoverColors
import fenlefen.compose.ui.library.CoverArt
import fenlefen.compose.ui.library.GameActionDialogs
import fenlefen.compose.ui.library.GameActions
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.LibraryData
import fenlefen.compose.ui.library.LibrarySort
import fenlefen.compose.ui.library.formatLabel
import fenlefen.compose.ui.library.rememberGameActions
import fenlefen.compose.ui.settings.CommunityActionRow
import fenlefen.compose.ui.settings.CommunityConfigsList
import fenlefen.compose.ui.settings.CommunityShareSheet
import fenlefen.compose.ui.settings.GameSettingsEditing
import fenlefen.compose.ui.settings.GlobalSettingsEditing
import fenlefen.compose.ui.settings.ProfilePreviewDialog
import fenlefen.compose.ui.settings.RecommendedProfilesCard
import fenlefen.compose.ui.settings.SaveErrorNote
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.SettingsPanelState
import fenlefen.compose.ui.settings.SettingsPresets
import fenlefen.compose.ui.settings.groupIcon
import fenlefen.compose.ui.settings.groupTitle
import fenlefen.compose.ui.settings.profileMessageText
import fenlefen.compose.ui.settings.tomlPreview

/** Maps a section key to the one the controller layout shows. */
private fun controllerSection(id: String): String = when {
    // The overview and the play card hold the same content, so controller mode opens the play card
    // for "ov".
    id == "ov" -> "play"
    // Touch mode has one page per settings group, but controller mode has only one settings
    // section, so every group key collapses onto it.
    id == "settings" || id.startsWith("set:") -> "set"
    else -> id
}

/** Maps a section key to the one the touch layout shows. */
private fun touchSection(id: String): String = when (id) {
    "compat", "launch", "play", "quick" -> "ov"
    "set" -> "settings"
    else -> id
}

/**
 * The per-game page: launch options, settings, performance, content, data and
 * compatibility for one game. Controller: a sectioned canvas; touch: grouped
 * section pages.
 */
@Composable
fun GameScreen(
    game: Game,
    library: GameLibraryViewModel,
    compressVm: GameCompressViewModel,
    settings: GameSettingsViewModel?,
    global: SettingsViewModel?,
    patches: GamePatchesViewModel?,
    links: GameScreenLinks,
    /** Section to open on; the overview when null. */
    initialSection: String? = null,
) {
    // The toast host is used for the undo and copy notices below.
    val context = LocalContext.current
    val toast = LocalXdToast.current
    // Actions carry play, cover, compress and shortcut behaviour, along with the dialogs that
    // GameActionDialogs draws at the end.
    val actions = rememberGameActions(library, compressVm, links.onInstallFromDisc)

    // Each collect follows the lifecycle, so updates stop while the screen is not at least
    // started.
    val details by library.details.collectAsStateWithLifecycle()
    val favorites by library.favorites.collectAsStateWithLifecycle()
    val activity by library.activity.collectAsStateWithLifecycle()
    val compat by library.compat.collectAsStateWithLifecycle()
    val collections by library.collections.collectAsStateWithLifecycle()
    val coverRevision by library.coverRevision.collectAsStateWithLifecycle()
    val activeProfile by library.activeProfile.collectAsStateWithLifecycle()
    // The library holds one shared details value that may still belong to a previously opened
    // game, so it is used only when its identity key matches this game.
    val matchingDetails = details?.takeIf { it.identityKey == game.identityKey }
    // A one-game LibraryData lets the shared favourite and card helpers work unchanged; it is
    // rebuilt whenever favourites, activity, compat or collections change.
    val data = remember(game, favorites, activity, compat, collections) {
        LibraryData(listOf(game), favorites, activity, compat, collections, LibrarySort.NAME_ASC)
    }
    // Keying on coverRevision rebuilds the art after a cover change. The second flag is true only
    // when there is no custom cover, and it reaches GameCover as art.smart.
    val art = remember(game.identityKey, coverRevision) {
        CoverArt(library.iconFileOrFallback(game), !library.hasCustomCover(game))
    }

    // Remembered fallback flows give collectAsStateWithLifecycle a stable source when a ViewModel
    // is null, so the state reads fall back to empty values instead of branching.
    val noOverrides = remember { MutableStateFlow(emptyMap<String, String>()) }
    val overrides by (settings?.overrides ?: noOverrides).collectAsStateWithLifecycle()
    // This one false flow is the ready fallback for both the game and the global ViewModel.
    val notReady = remember { MutableStateFlow(false) }
    val ready by (settings?.ready ?: notReady).collectAsStateWithLifecycle()
    // Revision of the inherited (global) values: the game editing overlay is
    // rebuilt when it changes so inherited rows stay current.
    val noRevision = remember { MutableStateFlow(0) }
    // Rebuilding the game overlay on this revision keeps its inherited rows current.
    val inheritedRevision by (settings?.inheritedRevision ?: noRevision)
        .collectAsStateWithLifecycle()
    // With no global ViewModel, the global overlay is never built because globalReady stays false.
    val noGlobalValues = remember { MutableStateFlow(emptyMap<String, SettingValue>()) }
    val globalValues by (global?.values ?: noGlobalValues)
        .collectAsStateWithLifecycle()
    val globalReady by (global?.ready ?: notReady).collectAsStateWithLifecycle()
    // Empty patch state lets patchSummary fall back to the counts in the details.
    val noPatches = remember {
        MutableStateFlow<GamePatchesViewModel.UiState>(GamePatchesViewModel.UiState.Empty)
    }
    val patchesState by (patches?.state ?: noPatches)
        .collectAsStateWithLifecycle()

    // The panel level is UI state and persists outside the ViewModel.
    val panel = remember { SettingsPanelState(SettingLevelStore.read(context)) }
    // Keyed on the panel, which is remembered once, so a single collector writes every later level
    // change.
    LaunchedEffect(panel) {
        // drop(1): seeding from storage is not a user change — don't rewrite the
        // key we just read.
        snapshotFlow { panel.level }.drop(1).collect { SettingLevelStore.write(context, it) }
    }
    // The panel's pinned settings persist like the level; written on every change.
    var pinned by remember { mutableStateOf(PinnedSettings.read(context)) }
    // Updates the state for this composition and stores the list at once; nothing else writes the
    // pinned keys here.
    val onPinnedChange = { keys: List<String> ->
        pinned = keys
        PinnedSettings.write(context, keys)
    }
    // The per-game editing overlay over the overrides, built once the settings
    // ViewModel is ready.
    val gameEditing: GameSettingsEditing? = settings
        ?.takeIf { ready }
        ?.let { viewModel ->
            remember(viewModel, overrides, inheritedRevision) {
                // inheritedRevision is not passed in; it appears only in the key, to force a fresh
                // overlay when inherited values change.
                GameSettingsEditing(viewModel, overrides)
            }
        }
    // The global editing overlay over the unprefixed store, built once ready.
    val globalEditing: GlobalSettingsEditing? = global
        ?.takeIf { globalReady }
        ?.let { viewModel -> remember(viewModel, globalValues) { GlobalSettingsEditing(viewModel, globalValues) } }
    // The global overlay is used only while the global scope is chosen and its overlay exists;
    // otherwise the game overlay is used, which may be null until the game settings are ready.
    val editing: SettingsEditing? =
        if (panel.editGlobal && globalEditing != null) globalEditing else gameEditing

    // Flush staged edits when the screen pauses; reload state when it resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer reads the game through this, so a resume loads the game shown now.
    val currentGame by rememberUpdatedState(game)
    // Re-registers when the owner or either ViewModel changes. onDispose first flushes edits
    // staged against the old pair.
    DisposableEffect(lifecycleOwner, settings, global) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A pause may be followed by process death, so staged edits are written out here.
                Lifecycle.Event.ON_PAUSE -> {
                    settings?.flush()
                    global?.flush()
                }
                // A resume reloads both stores and the game's details, which may have changed
                // while the app was away.
                Lifecycle.Event.ON_RESUME -> {
                    settings?.onResume()
                    global?.onResume()
                    library.loadDetails(currentGame)
                }
                else -> Unit
            }
        }
        // Adding the observer to a lifecycle that is already resumed delivers the pending events,
        // so ON_RESUME also runs when the screen first opens.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removes the observer before flushing, so no late event runs against a disposed page.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Leaving the page must not drop staged edits.
            settings?.flush()
            global?.flush()
        }
    }
    // Runs on the first composition and again whenever a different game is shown.
    LaunchedEffect(game.identityKey) { library.loadDetails(game) }
    // The details come after the library's catalog refresh: the profiles are read again from it.
    val catalogProfiles = matchingDetails?.catalog?.title?.profiles
    LaunchedEffect(catalogProfiles) { if (catalogProfiles != null) settings?.loadProfiles() }

    // rememberSaveable keeps the chosen section across configuration changes; it starts on the
    // requested section or on "ov".
    val sectionState = rememberSaveable { mutableStateOf(initialSection ?: "ov") }
    var sectionId by sectionState
    // The same stored key then serves both layouts, so switching input mode keeps the user near
    // the same content.
    val controller = Xd.controller
    // The stored key is mapped onto the sections the current layout has.
    val activeSection = if (controller) controllerSection(sectionId) else touchSection(sectionId)

    // A fresh form per game, so one-shot launch options never carry over to another title.
    val launch = remember(game.identityKey) { LaunchFormState() }
    // The flags below open the sheets that are drawn after the main page.
    val launchOpen = remember { mutableStateOf(false) }
    var showLaunch by launchOpen
    val moreOpen = remember { mutableStateOf(false) }
    var showMore by moreOpen
    // Settings preset picker.
    var showPresets by remember { mutableStateOf(false) }
    var showToml by remember { mutableStateOf(false) }

    // Gives (enabled, total) patch counts. For example, two loaded files with 3 of 5 and 1 of 2
    // entries enabled give (4, 7), shown as "4/7". Loaded patch state wins over details; with
    // neither, or with no total in the details, the result is null and the counts are hidden. A
    // missing enabled count in the details reads as 0.
    val patchSummary = (patchesState as? GamePatchesViewModel.UiState.Loaded)?.let { loaded ->
        loaded.files.sumOf { file -> file.entries.count { it.isEnabled } } to
            loaded.files.sumOf { it.entries.size }
    } ?: matchingDetails?.let { details ->
        details.patchesTotal?.let { total -> (details.patchesEnabled ?: 0) to total }
    }

    // A plain play with the game's saved settings; onPlayWith adds the one-shot options built by
    // the launch form.
    val onPlay: () -> Unit = { actions.play(game) }
    // Play with the one-shot launch options; inherited rows are resolved
    // against the global store.
    val onPlayWith: () -> Unit = {
        actions.play(
            game,
            launch.options(overrides) { key ->
                SettingsSchema.byKey[key]?.let { settings?.inheritedRaw(it) }
            },
        )
    }
    // Reset every per-game override, with an undo in the toast.
    val onResetAll: () -> Unit = {
        settings?.let { vm ->
            val before = vm.resetAll()
            // resetAll returns the values it removed, and the undo action hands them back to
            // restore.
            toast.show(
                context.getString(R.string.xd_set_reset_all_done, game.name),
                context.getString(R.string.xd_undo),
            ) { vm.restore(before) }
        }
    }

    // The game/global scope toggle, shown only while both overlays exist.
    val scopeToggle: (@Composable () -> Unit)? = if (globalEditing != null && gameEditing != null) {
        {
            // The first pair is the game scope, labelled with the number of overrides; the second
            // is the global scope.
            XdSegmented(
                listOf(
                    false to stringResource(R.string.xd_set_scope_game, overrides.size),
                    true to stringResource(R.string.xd_set_scope_global),
                ),
                panel.editGlobal,
                // Leaving the global scope bakes its staged edits and re-reads
                // the game's inherited values.
                { toGlobal: Boolean ->
                    if (panel.editGlobal && !toGlobal) {
                        // The order matters: the global edits are written before the game re-reads
                        // its inherited values, otherwise the game rows would show the values from
                        // before the edit.
                        global?.flush()
                        settings?.reloadInherited()
                    }
                    // Switching the flag changes which overlay editing selects on the next
                    // composition.
                    panel.editGlobal = toGlobal
                },
                Modifier,
                true,
            )
        }
    } else {
        // With only one overlay there is nothing to switch between, so the panel gets no toggle.
        null
    }

    // A null filter shows every setting and the scope toggle; a group filter shows only that
    // group's page, without the toggle.
    val settingsPanel: @Composable (SettingGroup?) -> Unit = { groupFilter ->
        if (editing != null) {
            settings?.let { SaveErrorNote(it) }
            // The catalog is taken from the active overlay for the panel's current category, so it
            // follows a scope switch.
            SettingsPanel(
                editing = editing,
                state = panel,
                catalog = editing.catalog(panel.category),
                groupFilter = groupFilter,
                pinned = pinned,
                onPinnedChange = onPinnedChange,
                scopeToggle = if (groupFilter == null) scopeToggle else null,
                actions = SettingsActions(
                    onReset = onResetAll,
                    onPresets = { if (settings != null) showPresets = true },
                    onOpenSettings = links.onDrivers,
                    onToml = { if (settings != null) showToml = true },
                ),
            )
        } else {
            // Without a settings ViewModel the game has no title to store settings under;
            // otherwise the overlay is still loading.
            NoSettings(settings == null)
        }
    }

    // The quick section always uses the game overlay, even while the global scope is chosen.
    val quick: @Composable () -> Unit = {
        quickContent(gameEditing, settings, links, pinned)
    }

    // The cards share this page's state. The lambda lets a card jump to another section by key,
    // and the override count feeds their badges.
    val cards = GameCards(
        game,
        data,
        matchingDetails,
        art,
        actions,
        library,
        patches,
        patchesState,
        links,
        activeProfile,
        { sectionId = it },
        quick,
        overrides.size,
    )

    // Media and format parts that are null are skipped, so a game with only a title ID gets a
    // subtitle with no separators.
    val subtitle = listOfNotNull(
        game.titleId,
        game.mediaId?.let { stringResource(R.string.xd_game_media, it) },
        formatLabel(game.format),
    ).joinToString(" · ")
    // Read from the one-game data, so it changes when the favourites flow emits.
    val isFavorite = data.favorite(game)
    val cover: @Composable () -> Unit = {
        GameCover(art.model, game.name, art.smart, radius = 6.dp)
    }
    // The cover's own palette tints the page.
    val coverColors = rememberCoverColors(art.model)

    // Controller mode uses these keys: play, launch, quick, set, perf, cont, data and compat.
    // controllerSection maps every other key onto one of them.
    val sections: List<XdSection> = if (controller) {
        // These strings are read here in the composable scope and captured by the section lambdas
        // below.
        val launchSub = stringResource(R.string.xd_launch_sub, game.name)
        val quickTitle = stringResource(R.string.xd_game_sec_quick)
        val quickLead = stringResource(R.string.xd_game_quick_lead)
        val all = stringResource(R.string.xd_game_sec_all)
        val perf = stringResource(R.string.xd_game_sec_perf)
        val cont = stringResource(R.string.xd_game_sec_content)
        val dataTitle = stringResource(R.string.xd_game_sec_data)
        val compatTitle = stringResource(R.string.xd_game_sec_compat)
        listOf(
            XdSection("play", stringResource(R.string.lib_play), XdIcons.play, featured = true) {
                cards.Hero(onPlay)
            },
            XdSection("launch", stringResource(R.string.xd_game_sec_launch), XdIcons.sliders, subtitle = launchSub) {
                // Every launch option inline, with the play button repeated below.
                LaunchForm(
                    launch,
                    library,
                    settings,
                    overrides,
                    patchSummary?.first,
                    gameLaunchUri = game.launchUri,
                    gameTitleId = game.titleId,
                )
                // Disabled while an action is preparing, so a second launch cannot start before
                // the first one has.
                XdButton(
                    stringResource(R.string.xd_launch_play_with),
                    onPlayWith,
                    Modifier.padding(top = 12.dp),
                    kind = XdButtonKind.PRIMARY,
                    size = XdButtonSize.LG,
                    icon = XdIcons.play,
                    enabled = !actions.preparing,
                )
            },
            XdSection("quick", quickTitle, XdIcons.pin, subtitle = quickLead) { quick() },
            XdSection("set", all, XdIcons.gear, trailing = overrides.size.takeIf { it > 0 }?.toString()) { settingsPanel(null) },
            XdSection("perf", perf, XdIcons.chart) { cards.Performance() },
            XdSection("cont", cont, XdIcons.patch, trailing = patchSummary?.let { "${it.first}/${it.second}" }) { cards.Content() },
            XdSection("data", dataTitle, XdIcons.save) { cards.Data() },
            XdSection("compat", compatTitle, XdIcons.shield) { cards.Compatibility() },
        )
    } else {
        // Group labels place each touch page under Game, Settings or More in the navigation.
        val grpGame = stringResource(R.string.xd_game_group_game)
        val grpSettings = stringResource(R.string.xd_game_group_settings)
        val grpMore = stringResource(R.string.xd_game_group_more)
        buildList {
            // Touch mode lands on "ov", which is where touchSection sends compat, launch, play and
            // quick.
            add(XdSection("ov", stringResource(R.string.xd_game_sec_overview), XdIcons.home, grpGame) { cards.Overview() })
            // The badge appears only when there is at least one override; zero gives null and no
            // badge.
            add(XdSection("settings", stringResource(R.string.xd_game_sec_all), XdIcons.gear, grpSettings, overrides.size.takeIf { it > 0 }?.toString()) { settingsPanel(null) })
            // One page per settings group, with its override count.
            for (group in SettingCatalog.groups) {
                // Counts the overrides whose schema entry belongs to this group. Keys that are not
                // in the schema match no group and are not counted; with two such keys in a group
                // the badge reads "2".
                val count = overrides.keys.count { key ->
                    SettingsSchema.byKey[key]?.let { SettingCatalog.meta(it).group } == group
                }
                // touchSection passes this group key through unchanged, while controllerSection
                // folds any "set:" key into the single settings section.
                add(XdSection(GameSections.group(group), groupTitle(group), groupIcon(group), grpSettings, count.takeIf { it > 0 }?.toString()) { settingsPanel(group) })
            }
            // Touch mode has no compatibility page; its content reaches the user through the
            // overview.
            add(XdSection("perf", stringResource(R.string.xd_game_sec_perf), XdIcons.chart, grpMore) { cards.Performance() })
            add(XdSection("cont", stringResource(R.string.xd_game_sec_content), XdIcons.patch, grpMore) { cards.Content() })
            add(XdSection("data", stringResource(R.string.xd_game_sec_data), XdIcons.save, grpMore) { cards.Data() })
        }
    }

    // The swap-confirm setting is read here and handed to XdGame for its button handling.
    val swapConfirm = LocalSwapConfirm.current
    // Tints the whole page with the cover's dynamic colour and accent.
    WithCoverColors(coverColors?.dyn, coverColors?.accent) {
        // Selecting a section stores the raw key; the active key is always the mapped one, so a
        // highlight never points at a missing section.
        GameScreenBody(
            game = game,
            sections = sections,
            shown = activeSection,
            controller = controller,
            play = onPlay,
            sectionState = sectionState,
            subtitle = subtitle,
            links = links,
            cover = cover,
            art = art,
            swap = swapConfirm,
            favorite = isFavorite,
            actions = actions,
            moreOpen = moreOpen,
            launchOpen = launchOpen,
        )()
    }
    // The sheet runs the same launch form as the controller section, sharing this game's form
    // state.
    if (showLaunch) {
        // The patch count passed in is the enabled count only.
        LaunchSheet(
            game.name,
            launch,
            library,
            settings,
            overrides,
            patchSummary?.first,
            { options ->
                showLaunch = false
                // The sheet is closed first, then the game is played with the options it built.
                actions.play(game, options)
            },
            { showLaunch = false },
            game.launchUri,
            game.titleId,
        )
    }
    // The more-actions sheet owns its dismissal through the callback.
    if (showMore) {
        MoreSheet(game, actions, library, onDismiss = { showMore = false })
    }
    // Presets apply to the game overlay only, so the sheet needs both that overlay and the
    // ViewModel, even while the global scope is chosen.
    if (showPresets && gameEditing != null && settings != null) {
        PresetsSheet(game.name, gameEditing, settings, onDismiss = { showPresets = false })
    }
    // Follows the active overlay, so it shows the global store while the global scope is chosen.
    if (showToml && editing != null) {
        TomlSheet(editing, onDismiss = { showToml = false })
    }
    // Always composed when a ViewModel exists; each dialog inside shows itself only when its own
    // ViewModel state is set.
    settings?.let { SettingsDialogs(it) }

    // Draws whatever dialog the shared actions have pending, such as cover picking or compression.
    GameActionDialogs(actions)
}

/** Placeholder while no settings can be edited. */
@Composable
internal fun NoSettings(noTitle: Boolean) {
    // Both cases show the same empty view with a different message.
    XdEmpty(stringResource(if (noTitle) R.string.xd_game_no_title else R.string.xd_game_loading))
}

/** The game's extra actions: cover, collections, shortcut, compression, rating. */
@Composable
private fun MoreSheet(
    game: Game,
    actions: GameActions,
    library: GameLibraryViewModel,
    onDismiss: () -> Unit,
) {
    // Computed once per game identity, when the sheet first composes.
    val hasCustom = remember(game.identityKey) { library.hasCustomCover(game) }
    // Every item dismisses the sheet before it runs its action, so any follow-up dialog opens
    // without this sheet underneath.
    XdSheet(onDismiss = onDismiss, title = game.name) {
        Column {
            // Cover changes are offered only when the title ID normalizes to a cover key;
            // resetting to the game's own icon also needs a custom cover.
            if (CoverStore.normalize(game.titleId) != null) {
                XdMenuItem(
                    stringResource(R.string.lib_change_cover),
                    onClick = { onDismiss(); actions.pickCover(game) },
                    icon = XdIcons.image,
                    sub = stringResource(R.string.lib_change_cover_note),
                )
                if (hasCustom) {
                    XdMenuItem(
                        stringResource(R.string.lib_own_icon),
                        onClick = { onDismiss(); actions.ownIcon(game) },
                        icon = XdIcons.reset,
                    )
                }
            }
            XdMenuItem(
                stringResource(R.string.lib_collections),
                onClick = { onDismiss(); actions.editCollections(game) },
                icon = XdIcons.layers,
            )
            // Hidden when the actions report that shortcuts can't be made.
            if (actions.canShortcut) {
                XdMenuItem(
                    stringResource(R.string.lib_shortcut),
                    onClick = { onDismiss(); actions.shortcut(game) },
                    icon = XdIcons.link,
                )
            }
            // Offered only for formats the compressor accepts.
            if (GameCompressViewModel.canCompressFormat(game.format)) {
                XdMenuItem(
                    stringResource(R.string.lib_compress),
                    onClick = { onDismiss(); actions.compress(game) },
                    icon = XdIcons.zip,
                )
            }
            // Rating is always offered, even when the game has no title ID.
            XdMenuItem(
                stringResource(R.string.xd_game_rate),
                onClick = { onDismiss(); actions.rate(game) },
                icon = XdIcons.shield,
            )
        }
    }
}

/** Preset picker for the game's settings, with recommended and community bundles. */
@Composable
private fun PresetsSheet(
    gameName: String,
    editing: SettingsEditing,
    vm: GameSettingsViewModel,
    onDismiss: () -> Unit,
) {
    // The context and toast feed the undo notice when a preset is applied.
    val context = LocalContext.current
    val toast = LocalXdToast.current
    // Profile and community states come from the ViewModel and update while the sheet is open.
    val profilesState by vm.profilesState.collectAsStateWithLifecycle()
    val communityState by vm.communityState.collectAsStateWithLifecycle()
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.xd_set_presets),
        subtitle = stringResource(R.string.xd_presets_sub),
        footer = { XdButton(stringResource(R.string.xd_done), onClick = onDismiss, kind = XdButtonKind.PRIMARY) },
    ) {
        // Each preset reports how many values it would change right now.
        for (preset in SettingsPresets.all) {
            // Works out the changes from the current overlay each time the sheet composes, so the
            // count shown reflects the current values.
            val changes = SettingsPresets.changes(preset, editing)
            XdSheetOption(
                title = stringResource(preset.title),
                sub = "${stringResource(preset.description)} " +
                    pluralStringResource(R.plurals.xd_preset_changes, changes, changes),
            ) {
                // applyPreset returns the values that were there before, which the toast's undo
                // restores. A preset that would change nothing is disabled.
                XdButton(
                    stringResource(R.string.xd_preset_apply),
                    onClick = {
                        val before = vm.applyPreset(preset, editing)
                        toast.show(
                            context.getString(R.string.xd_preset_applied, context.getString(preset.title), gameName),
                            context.getString(R.string.xd_undo),
                        ) { vm.restore(before) }
                    },
                    enabled = changes > 0,
                )
            }
        }
        // An empty profile state shows a plain note instead of the card.
        if (!profilesState.isEmpty()) {
            // Apply and restore open the preview with its diff first.
            RecommendedProfilesCard(
                state = profilesState,
                onApply = remember(vm) { PreviewProfileRef(vm) }::invoke,
                onDelete = vm::deleteProfile,
            )
            if (profilesState.previous != null) {
                XdButton(stringResource(R.string.prof_restore_previous), remember(vm) { PreviewRestoreRef(vm) }::invoke, icon = XdIcons.reset)
            }
        } else {
            XdSheetOption(
                title = stringResource(R.string.xd_preset_recommended),
                sub = stringResource(R.string.xd_preset_recommended_none),
            )
        }
        // Community configs switched off: say so instead of showing the card.
        val registry = communityState
        // A null community state means the feature is switched off.
        if (registry != null) {
            // Community bundles can be applied only while no recommended profile is applied.
            XdSheetOption(title = stringResource(R.string.xd_preset_community), sub = registry.server)
            FlowRow { CommunityActionRow(onSearch = vm::searchCommunity, state = registry, onShare = vm::prepareShare) }
            CommunityConfigsList(registry, vm)
        } else {
            XdSheetOption(
                title = stringResource(R.string.xd_preset_community),
                sub = stringResource(R.string.xd_preset_community_off),
            )
        }
    }
}

/** The ViewModel's profile dialogs: import preview, community share and messages. */
@Composable
private fun SettingsDialogs(vm: GameSettingsViewModel) {
    // Each flow drives one dialog below; their visibility depends only on ViewModel state.
    val preview by vm.profilePreview.collectAsStateWithLifecycle()
    val pending by vm.profileMessage.collectAsStateWithLifecycle()
    val share by vm.shareStart.collectAsStateWithLifecycle()
    val community by vm.communityState.collectAsStateWithLifecycle()
    share?.let { CommunityShareSheet(it, community, vm) }
    val previewed = preview
    if (previewed != null) {
        ProfilePreviewDialog(
            preview = previewed,
            onConfirm = vm::confirmPreview,
            onDismiss = vm::dismissPreview,
        )
    }
    // The early return skips only the message sheet; the dialogs above are already composed.
    val message = pending ?: return
    // Both the OK button and dismissing the sheet clear the message in the ViewModel.
    XdSheet(
        onDismiss = vm::clearProfileMessage,
        title = null,
        footer = {
            XdButton(
                stringResource(R.string.common_ok),
                onClick = vm::clearProfileMessage,
                kind = XdButtonKind.PRIMARY,
            )
        },
    ) {
        Text(profileMessageText(message), color = Xd.colors.fg2, style = XdText.body)
    }
}

/** Read-only TOML view of the current settings, with a copy button. */
@Composable
private fun TomlSheet(
    editing: SettingsEditing,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    // The header line depends on the overlay's scope; the third argument is the text used when
    // there are no values to show.
    val text = tomlPreview(
        editing,
        listOf(stringResource(if (editing.forGame) R.string.xd_toml_game_header else R.string.xd_toml_global_header)),
        stringResource(R.string.xd_toml_none),
    )
    // The title and lead switch between game and global wording, the same way as the header.
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(if (editing.forGame) R.string.xd_toml_game_title else R.string.xd_toml_global_title),
        subtitle = stringResource(if (editing.forGame) R.string.xd_toml_game_sub else R.string.xd_toml_global_sub),
        footer = {
            XdButton(
                stringResource(R.string.xd_copy),
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(ClipData.newPlainText("TOML", text))
                    toast.show(context.getString(R.string.xd_copied))
                },
                icon = XdIcons.copy,
            )
            XdButton(stringResource(R.string.xd_done), onClick = onDismiss, kind = XdButtonKind.PRIMARY)
        },
    ) {
        // Shows the same text that the copy button puts on the clipboard under the label "TOML".
        XdToml(text)
    }
}
