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
import fenlefen.compose.ui.library.CatalogFetchFunction
import fenlefen.compose.ui.library.GameLibraryViewModel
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

    fun libraryViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer { GameLibraryViewModel(appContext, repository, catalog) }
    }

    companion object {
        /** Preferences file and key of the compatibility catalog server's base address. */
        const val CATALOG_PREFS = "compatibility"
        const val KEY_CATALOG_URL = "catalog_url"
    }
}
