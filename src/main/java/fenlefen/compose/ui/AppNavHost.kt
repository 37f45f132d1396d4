/*
 * The app's navigation host: every route whose screen is in the build, with `library` as the start,
 * and the navigator the design chrome (rail, bottom bar, controller guide) moves through. Also the
 * helpers the destinations share: backOnce, libraryGames and gameRoute.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import fenlefen.compose.AppContainer
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.LocalXdNavigator
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdNavigator
import fenlefen.compose.ui.library.GameLibraryScreen
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.LibraryLinks
import fenlefen.compose.ui.library.LibraryUiState
import java.util.TreeMap

/**
 * The navigation host. [onInputMode] switches the UI's input mode (the guide's "use touch"),
 * [onQuit] leaves the app (the library menu's Quit).
 */
@Composable
fun AppNavHost(
    container: AppContainer,
    onInputMode: (InputMode) -> Unit,
    onQuit: () -> Unit,
    nav: NavHostController = rememberNavController(),
) {
    // Set by About's "run the assistant again", read and cleared by the library.
    val assistantRequested = remember { mutableStateOf(false) }
    // The active profile's gamertag, copied from the library view model for the chrome.
    val gamertag = remember { mutableStateOf("") }
    // Set by the Collections area, read and cleared by the library.
    val collectionsRequested = remember { mutableStateOf(false) }
    val navigator = remember(nav) { AppNavigator(nav, gamertag, collectionsRequested, onInputMode) }
    CompositionLocalProvider(LocalXdNavigator provides navigator) {
        NavHost(nav, startDestination = LIBRARY) {
            composable(LIBRARY) { entry ->
                LibraryDestination(entry, nav, container, assistantRequested, gamertag, onQuit, collectionsRequested)
            }
            composable("game/{key}?section={section}", listOf(optional("section"))) { entry -> GameDestination(entry, nav, container) }
            composable("game_folders") { entry -> AppNavHostGameFoldersContent(container, nav)(this, entry) }
            composable("settings") { entry -> SettingsDestination(entry, nav, container) }
            composable("controls") { entry -> AppNavHostControlsContent(container, nav)(this, entry) }
            composable("keymap") { entry -> AppNavHostKeymapContent(container, nav)(this, entry) }
            composable("gamepad_editor") { entry -> AppNavHostGamepadEditorContent(nav)(this, entry) }
            composable("controller_test") { entry -> ControllerTestDestination(entry, nav, container) }
            composable("phone_controller") { entry -> PhoneControllerDestination(entry, nav) }
            composable("drivers") { entry -> AppNavHostDriversContent(container, nav)(this, entry) }
            composable("updates") { entry -> AppNavHostUpdatesContent(nav)(this, entry) }
            composable("profiles") { entry -> AppNavHostProfilesContent(container, nav)(this, entry) }
            composable("about") { entry -> AppNavHostAboutContent(nav, assistantRequested)(this, entry) }
            composable("diagnostics?title={title}", listOf(optional("title"))) { entry -> DiagnosticsRoute(container, nav, entry) }
            composable("benchmark?title={title}", listOf(optional("title"))) { entry -> BenchmarkDestination(entry, nav, container) }
            composable("saves/{titleId}?name={name}", listOf(optional("name"))) { entry -> SaveManagerRoute(container, nav, entry) }
            composable("patches/{titleId}?name={name}", listOf(optional("name"))) { entry ->
                AppNavHostPatchesContent(container, nav)(this, entry)
            }
            composable("game_settings/{titleId}?name={name}", listOf(optional("name"))) { entry ->
                AppNavHostGameSettingsContent(container, nav)(this, entry)
            }
            composable("content_manager/{titleId}?name={name}", listOf(optional("name"))) { entry ->
                AppNavHostGameContentManagerContent(container, nav)(this, entry)
            }
            composable("content_manager?section={section}", listOf(optional("section"))) { entry ->
                AppNavHostContentManagerContent(container, nav)(this, entry)
            }
            composable("install_content?src={src}", listOf(optional("src"))) { entry ->
                AppNavHostInstallContentContent(container, nav)(this, entry)
            }
        }
    }
}

private const val LIBRARY = "library"

/** A query argument a route may leave out; it then reads as null. */
private fun optional(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
}

@Composable
private fun LibraryDestination(
    entry: NavBackStackEntry,
    nav: NavHostController,
    container: AppContainer,
    assistantRequested: MutableState<Boolean>,
    gamertag: MutableState<String>,
    onQuit: () -> Unit,
    collectionsRequested: MutableState<Boolean>,
) {
    val vm: GameLibraryViewModel = viewModel(factory = container.libraryViewModelFactory())
    val profile = vm.activeProfile.collectAsStateWithLifecycle()
    LaunchedEffect(profile.value) { GamertagSync(profile, gamertag)() }
    val go = navigateWhileResumed(entry, nav)
    val provider = remember(container) { GameSettingsProvider(container) }
    val openFolders = remember(go) { { go("game_folders") } }
    val links = remember(go, openFolders, onQuit) {
        LibraryLinks(
            onSettings = { go("settings") },
            onProfiles = { go("profiles") },
            onAddFolder = openFolders,
            onInstallContent = { go("install_content") },
            onInstallFromDisc = { path -> go("install_content?src=" + Uri.encode(path)) },
            onCompareRuns = { go("benchmark") },
            onDiagnostics = { go("diagnostics") },
            onKeymap = { go("keymap") },
            onPhoneController = { go("phone_controller") },
            onTestControllers = { go("controller_test") },
            onTouchEditor = { go("gamepad_editor") },
            // Export and import of user data sit on the settings screen.
            onUserData = { go("settings") },
            onUpdates = { go("updates") },
            onAbout = { go("about") },
            onQuit = onQuit,
        )
    }
    GameLibraryScreen(
        viewModel = vm,
        onOpenGame = { game, section -> go(gameRoute(game, section)) },
        openFolders = openFolders,
        assistantRequested = assistantRequested,
        links = links,
        gameSettings = { titleId -> provider(titleId) },
        collectionsRequested = collectionsRequested,
    )
}

/** Navigates to a route only while [entry] is resumed, so taps during a transition are dropped. */
@Composable
internal fun navigateWhileResumed(entry: NavBackStackEntry, nav: NavHostController): (String) -> Unit =
    remember(entry, nav) {
        { route -> if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) nav.navigate(route) }
    }

/**
 * A back callback for [entry]: it pops once, only while the entry is resumed, so a second tap
 * during the exit transition does not pop the screen below too.
 */
@Composable
fun backOnce(entry: NavBackStackEntry, nav: NavHostController): () -> Unit =
    remember(entry, nav) {
        {
            if (entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) nav.popBackStack()
            Unit
        }
    }

/**
 * The library's games by title id (any case; the first disc of a title wins) and their cover
 * model, from the view model of the `library` entry, which is always at the bottom of the stack.
 */
@Composable
internal fun libraryGames(nav: NavHostController, entry: NavBackStackEntry, container: AppContainer): LibraryGames {
    val libraryEntry = remember(entry) { nav.getBackStackEntry(LIBRARY) }
    val vm: GameLibraryViewModel =
        viewModel(viewModelStoreOwner = libraryEntry, factory = container.libraryViewModelFactory())
    val state by vm.state.collectAsStateWithLifecycle()
    val coverRevision by vm.coverRevision.collectAsStateWithLifecycle()
    return remember(state, coverRevision, vm) {
        val byTitle = TreeMap<String, Game>(String.CASE_INSENSITIVE_ORDER)
        (state as? LibraryUiState.Loaded)?.games?.forEach { game ->
            game.titleId?.let { byTitle.putIfAbsent(it, game) }
        }
        LibraryGames(byTitle, vm::iconFileOrFallback)
    }
}

/** The route of [game]'s page, opened at [section] (null: the overview). */
fun gameRoute(game: Game, section: String?): String =
    "game/" + Uri.encode(game.stableId) + if (section != null) "?section=" + Uri.encode(section) else ""

/**
 * What the design chrome asks of navigation.
 */
private class AppNavigator(
    private val nav: NavHostController,
    private val tag: MutableState<String>,
    private val collectionsRequested: MutableState<Boolean>,
    private val onInputMode: (InputMode) -> Unit,
) : XdNavigator {
    override val gamertag: String? get() = tag.value.ifEmpty { null }

    override fun go(area: XdArea) {
        when (area) {
            XdArea.GAMES -> nav.popBackStack(LIBRARY, inclusive = false)
            XdArea.COLLECTIONS -> {
                collectionsRequested.value = true
                nav.popBackStack(LIBRARY, inclusive = false)
            }
            XdArea.CONTENT -> nav.navigate("content_manager")
            XdArea.CONTROLS -> nav.navigate("controls")
            XdArea.DRIVERS -> nav.navigate("drivers")
            XdArea.PROFILES -> nav.navigate("profiles")
            XdArea.SETTINGS -> nav.navigate("settings")
        }
    }

    override fun openDiagnostics() {
        nav.navigate("diagnostics")
    }

    override fun openAbout() {
        nav.navigate("about")
    }

    override fun setInputMode(mode: InputMode) = onInputMode(mode)
}
