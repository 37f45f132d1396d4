/*
 * Builds a game's page for the `game/{key}?section={section}` route: the game is looked up by its
 * stable id in the library view model of the `library` entry, which also owns the compress view
 * model. Per-title settings and patches exist only for a game with a title id; the pages that need
 * one (patches, content, saves, diagnostics) read it first when the game has none.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.R
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.game.GameScreen
import fenlefen.compose.ui.game.GameScreenLinks
import fenlefen.compose.ui.library.GameAction
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.LibraryUiState
import fenlefen.compose.ui.library.TitleIdState

/** The game page; nothing while the library loads, and back to the library once it has no game with the entry's key. */
@Composable
internal fun GameDestination(entry: NavBackStackEntry, nav: NavHostController, container: AppContainer) {
    val libEntry = remember(entry) { nav.getBackStackEntry("library") }
    val library: GameLibraryViewModel =
        viewModel(viewModelStoreOwner = libEntry, factory = container.libraryViewModelFactory())
    val state by library.state.collectAsStateWithLifecycle()
    val key = entry.arguments?.getString("key")
    val loaded = state as? LibraryUiState.Loaded
    val game = loaded?.games?.firstOrNull { it.stableId == key } ?: run {
        // The game left the library (its ISO deleted after compressing): the page leaves too.
        if (loaded != null) LaunchedEffect(key) { nav.popBackStack("library", inclusive = false) }
        return
    }
    val compressVm: GameCompressViewModel = viewModel(libEntry)
    val tid = game.titleId
    val settings: GameSettingsViewModel? =
        tid?.let { viewModel(key = "game-settings-$it", factory = container.gameSettingsViewModelFactory(it)) }
    val global: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    val patches: GamePatchesViewModel? = tid?.let { viewModel(factory = container.gamePatchesViewModelFactory(it)) }
    val go = navigateWhileResumed(entry, nav)
    val name = Uri.encode(game.name)
    val route = { action: GameAction, id: String ->
        when (action) {
            GameAction.PER_GAME_SETTINGS -> "game_settings/$id?name=$name"
            GameAction.GAME_PATCHES -> "patches/$id?name=$name"
            GameAction.MANAGE_CONTENT -> "content_manager/$id?name=$name"
            GameAction.SAVES -> "saves/$id?name=$name"
            GameAction.DIAGNOSTICS -> "diagnostics?title=$id"
        }
    }
    // A page that needs a title id the game doesn't have reads it first, then opens.
    val titleId = remember(game.identityKey) { mutableStateOf(tid) }
    val reading = remember(game.identityKey) { mutableStateOf<TitleIdState>(TitleIdState.Idle) }
    val open = { action: GameAction ->
        titleId.value?.let { go(route(action, it)) } ?: run { reading.value = TitleIdState.Loading(game, action) }
    }
    val toast = LocalXdToast.current
    val context = LocalContext.current
    LaunchedEffect(reading.value) {
        when (val state = reading.value) {
            is TitleIdState.Loading -> {
                toast.show(context.getString(R.string.lib_reading_title_id))
                TitleIdResolver(library, state.game, titleId)()
                reading.value = titleId.value?.let { TitleIdState.Resolved(state.game, it, state.action) }
                    ?: TitleIdState.Error(state.game, context.getString(R.string.lib_title_id_unreadable))
            }
            is TitleIdState.Resolved -> {
                reading.value = TitleIdState.Idle
                go(route(state.action, state.titleId))
            }
            is TitleIdState.Error -> {
                reading.value = TitleIdState.Idle
                toast.show(state.message)
            }
            TitleIdState.Idle -> Unit
        }
    }
    val links = GameScreenLinks(
        onBack = backOnce(entry, nav),
        onPatches = { open(GameAction.GAME_PATCHES) },
        onContent = { open(GameAction.MANAGE_CONTENT) },
        onSaves = { open(GameAction.SAVES) },
        onDiagnostics = { open(GameAction.DIAGNOSTICS) },
        onCompare = { go("benchmark?title=$tid") },
        onDrivers = { go("drivers") },
        onInstallFromDisc = { path -> go("install_content?src=" + Uri.encode(path)) },
    )
    GameScreen(game, library, compressVm, settings, global, patches, links, entry.arguments?.getString("section"))
}
