/*
 * Builds a game's page for the `game/{key}?section={section}` route: the game is looked up by its
 * stable id in the library view model of the `library` entry, which also owns the compress view
 * model. Per-title settings and patches exist only for a game with a title id.
 */
package fenlefen.compose.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fenlefen.compose.AppContainer
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.compress.GameCompressViewModel
import fenlefen.compose.ui.game.GameScreen
import fenlefen.compose.ui.game.GameScreenLinks
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.library.LibraryUiState

/** The game page; nothing while the library has no game with the entry's key. */
@Composable
internal fun GameDestination(entry: NavBackStackEntry, nav: NavHostController, container: AppContainer) {
    val libEntry = remember(entry) { nav.getBackStackEntry("library") }
    val library: GameLibraryViewModel =
        viewModel(viewModelStoreOwner = libEntry, factory = container.libraryViewModelFactory())
    val state by library.state.collectAsStateWithLifecycle()
    val key = entry.arguments?.getString("key")
    val game = (state as? LibraryUiState.Loaded)?.games?.firstOrNull { it.stableId == key } ?: return
    val compressVm: GameCompressViewModel = viewModel(libEntry)
    val tid = game.titleId
    val settings: GameSettingsViewModel? =
        tid?.let { viewModel(key = "game-settings-$it", factory = container.gameSettingsViewModelFactory(it)) }
    val global: SettingsViewModel = viewModel(factory = container.settingsViewModelFactory())
    val patches: GamePatchesViewModel? = tid?.let { viewModel(factory = container.gamePatchesViewModelFactory(it)) }
    val go = navigateWhileResumed(entry, nav)
    val name = Uri.encode(game.name)
    val links = GameScreenLinks(
        onBack = backOnce(entry, nav),
        onPatches = { go("patches/$tid?name=$name") },
        onContent = { go("content_manager/$tid?name=$name") },
        onSaves = { go("saves/$tid?name=$name") },
        onDiagnostics = { go("diagnostics?title=$tid") },
        onCompare = { go("benchmark?title=$tid") },
        onDrivers = { go("drivers") },
        onInstallFromDisc = { path -> go("install_content?src=" + Uri.encode(path)) },
    )
    GameScreen(game, library, compressVm, settings, global, patches, links, entry.arguments?.getString("section"))
}
