/*
 * The library route: the touch cover grid over the view model's games,
 * the library menu, the sheet of games gone, the per-game dialogs and the first-run assistant when
 * no folder is set or the user asks for it.
 */
package fenlefen.compose.ui.library

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fenlefen.compose.R
import fenlefen.compose.core.AllFilesAccess
import fenlefen.compose.data.Game
import fenlefen.compose.data.MissingTitle
import fenlefen.compose.ui.advice.SessionAdviceHost
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.PinnedSettings
import fenlefen.compose.settings.UiModeStore
import fenlefen.compose.ui.profile.COUNTRY
import fenlefen.compose.ui.profile.LANGUAGE
import fenlefen.compose.ui.profile.ProfileManagerViewModel
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdMenuItem
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

/** Where the library's menu entries lead; the navigation host fills in the routes it has. */
class LibraryLinks(
    val onSettings: () -> Unit = {},
    val onProfiles: () -> Unit = {},
    val onAddFolder: () -> Unit = {},
    val onInstallContent: () -> Unit = {},
    /** Opens the install route for a disc's content, given the game's launch path. */
    val onInstallFromDisc: (String) -> Unit = {},
    val onCompareRuns: () -> Unit = {},
    val onDiagnostics: () -> Unit = {},
    val onKeymap: () -> Unit = {},
    val onPhoneController: () -> Unit = {},
    val onTestControllers: () -> Unit = {},
    val onTouchEditor: () -> Unit = {},
    val onUserData: () -> Unit = {},
    val onUpdates: () -> Unit = {},
    val onAbout: () -> Unit = {},
    val onQuit: () -> Unit = {},
)

/**
 * The `library` destination. [onOpenGame] opens a game's page at a section (null: the overview),
 * [openFolders] the game folders, and [assistantRequested] shows the first-run assistant while set;
 * [collectionsRequested], once set, turns the filter to the first collection.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameLibraryScreen(
    viewModel: GameLibraryViewModel,
    onOpenGame: (Game, String?) -> Unit,
    openFolders: () -> Unit,
    assistantRequested: MutableState<Boolean>,
    links: LibraryLinks = LibraryLinks(),
    /** The per-game settings of a title id, for the detail panel's quick settings; null: none. */
    gameSettings: (@Composable (String) -> GameSettingsViewModel)? = null,
    collectionsRequested: MutableState<Boolean>? = null,
) {
    // Used to read the saved cover size, pinned settings and UI mode, and handed to the
    // pull-to-refresh content.
    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED and resumes
    // with the flow's current value, so these reads never lag behind a trip to another route.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val favorites by viewModel.favorites.collectAsStateWithLifecycle()
    val activity by viewModel.activity.collectAsStateWithLifecycle()
    val compat by viewModel.compat.collectAsStateWithLifecycle()
    val collections by viewModel.collections.collectAsStateWithLifecycle()
    val sort by viewModel.sort.collectAsStateWithLifecycle()
    val coverRevision by viewModel.coverRevision.collectAsStateWithLifecycle()
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()
    // These two are kept as State objects, not delegated values. They are handed on unread, so
    // only the places that read `.value` recompose when the missing list or the active profile
    // changes.
    val missingState = viewModel.missing.collectAsState()
    val activeProfileState = viewModel.activeProfile.collectAsState()
    val compressVm: GameCompressViewModel = viewModel()
    // The one actions value is shared by both layouts and by GameActionDialogs at the end, so a
    // dialog opened from the grid or the carousel is drawn by that host.
    val actions = rememberGameActions(viewModel, compressVm, links.onInstallFromDisc)

    // Saved across configuration changes and trips to other routes.
    val filterKey = rememberSaveable { mutableStateOf<String?>(null) }
    val query = rememberSaveable { mutableStateOf("") }
    // The store is read only on first composition. After that the saved value wins, so a size
    // chosen on screen survives rotation without a re-read.
    val density = rememberSaveable { mutableStateOf(CoverDensityStore.read(context)) }
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val menuOpen = rememberSaveable { mutableStateOf(false) }
    val missingOpen = rememberSaveable { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    // Plain remember, not saveable: a recreated activity reads PinnedSettings again instead of
    // restoring an old copy.
    val pinned = remember { mutableStateOf(PinnedSettings.read(context)) }
    // The assistant comes up by itself until it was finished once (finishing stores a UI mode).
    val firstRunDone = remember { mutableStateOf(UiModeStore.isChosen(context)) }
    // Saveable, so rotating mid-assistant keeps the step. The close handler resets it to PHONE.
    val assistantStep = rememberSaveable { mutableStateOf(FirstRunStep.PHONE) }
    // Keyed on the request's value, so the effect runs each time it flips. It reads the view
    // model's current collections directly, not the collected copy.
    LaunchedEffect(collectionsRequested?.value) {
        // Null (no request holder) or false means nothing was asked.
        if (collectionsRequested?.value != true) return@LaunchedEffect
        viewModel.collections.value.firstOrNull()?.let { filterKey.value = LibraryFilter.Collection(it.name).key }
        // The request is cleared even when there is no collection to turn to. That lets a later
        // request flip it to true again and re-run the effect.
        collectionsRequested.value = false
    }

    // Back from a game or the profiles screen, player 1 may have changed meanwhile.
    val owner = LocalLifecycleOwner.current
    // Keyed on owner and view model: if either changes, the old observer is disposed and a new one
    // is added to the new owner.
    DisposableEffect(owner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshActiveProfile()
        }
        owner.lifecycle.addObserver(observer)
        // The effect's dispose result is built from the same owner and observer that were added
        // above.
        LifecycleObserverDisposable(owner, observer)
    }

    // Null for every state other than Loaded, so games is empty until the first load.
    val loaded = state as? LibraryUiState.Loaded
    val games = loaded?.games.orEmpty()
    // Rebuilt only when one of the six inputs changes. This matters because the LibraryData
    // constructor computes the distinct, sorted formats.
    val data = remember(games, favorites, activity, compat, collections, sort) {
        LibraryData(games, favorites, activity, compat, collections, sort)
    }
    // An unknown or null key yields All. A collection key whose collection no longer exists still
    // yields Collection, and shown() then returns an empty list for it.
    val filter = LibraryFilter.fromKey(filterKey.value)
    // A new cover revision gives a new lambda, so consumers recompose and reload covers. smart is
    // true whenever the game has no custom cover.
    val art: (Game) -> CoverArt = remember(viewModel, coverRevision) {
        { g -> CoverArt(viewModel.iconFileOrFallback(g), !viewModel.hasCustomCover(g)) }
    }
    // Null for a never-played game. The controller layout turns that null into an empty string.
    val lastSession: (Game) -> String? = { g -> playedAgo(data.played(g)) }
    // patchesOf yields an (on, all) pair. No title id, no pair, or a null total gives null, and a
    // null "on" counts as 0. For example, (3, 10) gives "3/10" and (null, 10) gives "0/10".
    val patchesOf: (Game) -> String? = { g -> g.titleId?.let(viewModel::patchesOf)?.let { (on, all) -> all?.let { "${on ?: 0}/$it" } } }

    when {
        // Every non-Loaded state, such as Loading, NoFolder or Failed, shows the status screen
        // instead of the grid.
        loaded == null -> LibraryStatus(state, viewModel, openFolders)
        // Controller mode: the coverflow carousel; a tall screen stacks its info under the covers.
        Xd.controller -> LibraryController(
            data = data,
            tab = filter,
            onTab = { filterKey.value = it.key },
            focusedId = selectedId.value,
            onFocusedId = { selectedId.value = it },
            artOf = art,
            lastSession = { g -> lastSession(g).orEmpty() },
            patches = patchesOf,
            onPlay = { g -> actions.play(g) },
            onOpen = { g -> onOpenGame(g, null) },
            onFavorite = { g -> actions.toggleFavorite(g) },
            subtitle = null,
            stacked = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT,
        )
        else -> {
            // Null when the saved id no longer matches any loaded game, for example after a rescan
            // dropped it.
            val selected = games.firstOrNull { it.stableId == selectedId.value }
            // The content is built outside the box and invoked with the box's scope below.
            val content = GameLibraryScreenPullToRefreshContent(
                data, filter, filterKey, query, context, viewModel, selected, selectedId, art, onOpenGame,
                actions, gridState, density, menuOpen, loaded, openFolders, missingOpen, missingState,
                lastSession, patchesOf, activeProfileState, gameSettings, pinned,
            )
            // Pulling calls refresh, and the indicator follows the view model's isRefreshing flow.
            PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = viewModel::refresh, modifier = Modifier.fillMaxSize()) {
                content(this)
            }
        }
    }

    // The assistant comes up on request, or by itself while no folder is set and it was never
    // finished. It is drawn after the layout above, so it sits over it.
    if (assistantRequested.value || (state == LibraryUiState.NoFolder && !firstRunDone.value)) {
        LibraryAssistant(viewModel, links, openFolders, loaded, assistantStep) {
            // This stops the NoFolder case from reopening the assistant at once. The flag is only
            // remembered, so on re-entry it is read again from UiModeStore.
            firstRunDone.value = true
            assistantRequested.value = false
            // The next opening starts at the first step again.
            assistantStep.value = FirstRunStep.PHONE
        }
    }
    // The missing entry is offered only while the missing list is non-empty.
    if (menuOpen.value) {
        LibraryMenu(
            links = links,
            onSetup = { assistantRequested.value = true },
            openFolders = openFolders,
            hasMissing = missingState.value.isNotEmpty(),
            onMissing = { missingOpen.value = true },
            onDismiss = { menuOpen.value = false },
        )
    }
    // Reads the State's current value, so the sheet shows the latest missing list each time it
    // recomposes.
    if (missingOpen.value) MissingSheet(missingState.value) { missingOpen.value = false }
    // Drawn on every composition; the actions decide whether any dialog is showing.
    GameActionDialogs(actions)
    // Given the loaded games, or an empty list before the first load.
    SessionAdviceHost(games)
}

/** The library menu: every place the library leads to. Each entry closes the menu first. */
@Composable
private fun LibraryMenu(
    links: LibraryLinks,
    onSetup: () -> Unit,
    openFolders: () -> Unit,
    hasMissing: Boolean,
    onMissing: () -> Unit,
    onDismiss: () -> Unit,
) {
    XdSheet(onDismiss = onDismiss, title = stringResource(R.string.lib_more)) {
        // listOfNotNull drops the missing entry when hasMissing is false. Order here is menu
        // order.
        val items = listOfNotNull(
            Triple(R.string.lib_menu_add_folder, XdIcons.plus, links.onAddFolder),
            Triple(R.string.lib_menu_folders, XdIcons.folder, openFolders),
            if (hasMissing) Triple(R.string.lib_menu_missing, XdIcons.alert, onMissing) else null,
            Triple(R.string.lib_menu_install_content, XdIcons.download, links.onInstallContent),
            Triple(R.string.lib_menu_profiles, XdIcons.user, links.onProfiles),
            Triple(R.string.lib_settings, XdIcons.gear, links.onSettings),
            Triple(R.string.lib_menu_keymap, XdIcons.keyboard, links.onKeymap),
            Triple(R.string.lib_menu_touch, XdIcons.move, links.onTouchEditor),
            Triple(R.string.lib_menu_test_controllers, XdIcons.gamepad, links.onTestControllers),
            Triple(R.string.lib_menu_phone_controller, XdIcons.phone, links.onPhoneController),
            Triple(R.string.lib_menu_compare_runs, XdIcons.ab, links.onCompareRuns),
            Triple(R.string.lib_menu_diagnostics, XdIcons.bug, links.onDiagnostics),
            Triple(R.string.lib_menu_user_data, XdIcons.box, links.onUserData),
            Triple(R.string.lib_menu_setup, XdIcons.check, onSetup),
            Triple(R.string.lib_menu_updates, XdIcons.download, links.onUpdates),
            Triple(R.string.lib_menu_about, XdIcons.info, links.onAbout),
            Triple(R.string.lib_quit, XdIcons.exit, links.onQuit),
        )
        Column {
            for ((label, icon, go) in items) {
                // The menu closes before the entry runs. For the missing entry, this swaps the
                // menu for the missing sheet instead of stacking the two.
                XdMenuItem(stringResource(label), onClick = { onDismiss(); go() }, icon = icon)
            }
        }
    }
}

/** The first-run assistant over the library's folders, scan and active profile. */
@Composable
private fun LibraryAssistant(
    viewModel: GameLibraryViewModel,
    links: LibraryLinks,
    openFolders: () -> Unit,
    loaded: LibraryUiState.Loaded?,
    step: MutableState<FirstRunStep>,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val folders by viewModel.folders.collectAsStateWithLifecycle()
    val progress by viewModel.scanProgress.collectAsStateWithLifecycle()
    val active by viewModel.activeProfile.collectAsStateWithLifecycle()
    // The factory gets the application context, so this view model, which can outlive the
    // activity, holds no activity context.
    val profiles: ProfileManagerViewModel = viewModel { ProfileManagerViewModel(context.applicationContext) }
    // Scanning is taken as any non-null scan progress, and an empty gamertag is passed as null,
    // meaning no active profile. When the language or country default is absent or not a number,
    // the fixed fallbacks given here are used.
    FirstRunAssistant(
        hasFolder = folders.isNotEmpty(),
        onChooseFolder = links.onAddFolder,
        onOpenProfiles = links.onProfiles,
        onClose = onClose,
        libraryFolders = folders,
        libraryGameCount = loaded?.games?.size,
        scanning = progress != null,
        activeProfileGamertag = active.ifEmpty { null },
        onCreateProfile = { tag ->
            profiles.create(tag, LANGUAGE?.default?.toIntOrNull() ?: 1, COUNTRY?.default?.toIntOrNull() ?: 103, null)
        },
        // The folders screen holds the standard folders and the folder browser.
        onCreateStandard = openFolders,
        onChangeFolder = { openFolders() },
        onRemoveFolder = viewModel::removeFolder,
        step = step.value,
        onStepChange = { step.value = it },
    )
}

/** The titles the library knew or that were played, which no scan finds now, and why. */
@Composable
private fun MissingSheet(missing: List<MissingTitle>, onDismiss: () -> Unit) {
    val c = Xd.colors
    XdSheet(onDismiss = onDismiss, title = stringResource(R.string.missing_title), expanded = true) {
        XdNote(stringResource(R.string.missing_note))
        // The empty state and the loop are alternatives: with no titles the loop runs zero times.
        if (missing.isEmpty()) XdEmpty(stringResource(R.string.missing_none))
        for (m in missing) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(m.name, style = XdText.label, color = c.fg)
                // The when is exhaustive over the three reasons, so a new reason will not compile
                // until it has a text.
                val why = when (m.reason) {
                    MissingTitle.Reason.FILE_GONE -> R.string.missing_file_gone
                    MissingTitle.Reason.FOLDER_AWAY -> R.string.missing_folder_away
                    MissingTitle.Reason.OUTSIDE -> R.string.missing_outside
                }
                // The title id and the localized reason go on one line, joined by a dot.
                Text("${m.titleId} · ${stringResource(why)}", style = XdText.small, color = c.fg2)
                Text(m.lastPath, style = XdText.monoSm, color = c.fg3)
            }
        }
    }
}

/** The library before it has games to show: loading, no folder, no access, or a failed scan. */
@Composable
private fun LibraryStatus(state: LibraryUiState, viewModel: GameLibraryViewModel, openFolders: () -> Unit) {
    val context = LocalContext.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        when (state) {
            // Loaded is listed only to keep the when exhaustive. The screen calls this only while
            // the state is not Loaded, and shows a spinner for it.
            LibraryUiState.Loading, is LibraryUiState.Loaded -> CircularProgressIndicator(color = Xd.colors.acc)
            LibraryUiState.NoFolder -> XdEmpty(stringResource(R.string.lib_no_folder)) {
                XdButton(stringResource(R.string.lib_set_folder), openFolders, kind = XdButtonKind.PRIMARY)
            }
            LibraryUiState.AccessLost -> XdEmpty(stringResource(R.string.lib_access_lost)) {
                // The button asks for all-files access from the current context.
                XdButton(stringResource(R.string.lib_grant_access), { AllFilesAccess.requestAccess(context) }, kind = XdButtonKind.PRIMARY)
            }
            // Has no button, since nothing on this screen can change the Android version.
            LibraryUiState.NeedsAndroid11 -> XdEmpty(stringResource(R.string.lib_needs_android11))
            is LibraryUiState.Failed -> XdEmpty(stringResource(R.string.lib_load_failed, state.reason)) {
                // Retry calls refresh, the same call pull-to-refresh makes.
                XdButton(stringResource(R.string.common_retry), viewModel::refresh)
            }
        }
    }
}
