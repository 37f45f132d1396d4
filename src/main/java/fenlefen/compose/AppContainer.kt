/*
 * The app's shared objects, one set per process, held by the Application. Screens get their view
 * models through its factories (viewModel(factory = ...)), so the view models share the objects.
 */
package fenlefen.compose

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fenlefen.compose.compatibility.CatalogHttp
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.data.GameRepository
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.data.KeymapStore
import fenlefen.compose.driver.CustomDrivers
import fenlefen.compose.patches.AssetPatchAssets
import fenlefen.compose.patches.GamePatchesViewModel
import fenlefen.compose.patches.PatchPaths
import fenlefen.compose.patches.PatchStore
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.content.ContentManagerViewModel
import fenlefen.compose.ui.content.InstallContentViewModel
import fenlefen.compose.ui.keymap.KeymapViewModel
import fenlefen.compose.ui.library.CatalogFetchFunction
import fenlefen.compose.ui.library.GameLibraryViewModel
import fenlefen.compose.ui.profile.ProfileManagerViewModel
import fenlefen.compose.ui.saves.SaveManagerViewModel
import java.io.File

class AppContainer(context: Context) {

    private val appContext: Context = context.applicationContext

    /** The game library on disk: the last scan's games and the titles it has seen. */
    val repository: GameRepository = GameRepository(File(appContext.filesDir, "library"))

    /** The local copy of the compatibility catalog; its server address is a setting, unset at first. */
    private val catalog: CompatCatalogStore = CompatCatalogStore(
        File(appContext.filesDir, "compat_catalog.json"),
        baseUrl = { appContext.getSharedPreferences(CATALOG_PREFS, Context.MODE_PRIVATE).getString(KEY_CATALOG_URL, null) },
        fetch = CatalogFetchFunction(CatalogHttp()),
    )

    /** The core's config files; one root (filesDir) for settings and the data bundle alike. */
    private val configs: ConfigStore = ConfigStore(appContext.filesDir)

    private val keymaps: KeymapStore = KeymapStore(appContext)

    fun settingsViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { SettingsViewModel(configs) }
    }

    fun keymapViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { KeymapViewModel(keymaps) }
    }

    fun gameSettingsViewModelFactory(titleId: String): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            GameSettingsViewModel(
                titleId, configs,
                isCustomDriverSupported = CustomDrivers.supported,
                catalog = catalog,
                community = CommunityConfigs.fromSettings(appContext),
            )
        }
    }

    fun gamePatchesViewModelFactory(titleId: String): ViewModelProvider.Factory = viewModelFactory {
        initializer { GamePatchesViewModel(titleId, PatchStore(AssetPatchAssets(appContext), PatchPaths.patchesDir())) }
    }

    /** A null [titleId] gives the manager of all installed content. */
    fun gameContentManagerViewModelFactory(titleId: String?): ViewModelProvider.Factory = viewModelFactory {
        initializer { ContentManagerViewModel(appContext, titleId) }
    }

    fun installContentViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { InstallContentViewModel(appContext) }
    }

    fun saveManagerViewModelFactory(titleId: String): ViewModelProvider.Factory = viewModelFactory {
        initializer { SaveManagerViewModel(appContext, titleId) }
    }

    fun libraryViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { GameLibraryViewModel(appContext, repository, catalog) }
    }

    fun profileManagerViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { ProfileManagerViewModel(appContext) }
    }

    companion object {
        /** Preferences file and key of the compatibility catalog server's base address. */
        const val CATALOG_PREFS = "compatibility"
        const val KEY_CATALOG_URL = "catalog_url"
    }
}
