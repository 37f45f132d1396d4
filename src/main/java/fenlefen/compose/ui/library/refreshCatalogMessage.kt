/*
 * Refreshes the compatibility catalog and turns the outcome into a localized status message.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.R
import fenlefen.compose.compatibility.CompatCatalogStore

internal suspend fun refreshCatalogMessage(model: GameLibraryViewModel, store: CompatCatalogStore): String {
    // A thrown exception becomes Failed, with its message or "error" as the reason, so the when
    // below always gets one of the four outcomes and never throws.
    val refresh = runCatching { store.refresh() }
        .getOrElse { CompatCatalogStore.Refresh.Failed(it.message ?: "error") }
    return when (refresh) {
        is CompatCatalogStore.Refresh.Updated ->
            model.appContext.getString(R.string.lib_catalog_updated, refresh.sequence)
        CompatCatalogStore.Refresh.Unchanged -> model.appContext.getString(R.string.lib_catalog_current)
        is CompatCatalogStore.Refresh.Refused -> model.appContext.getString(R.string.lib_catalog_refused, refresh.reason)
        is CompatCatalogStore.Refresh.Failed -> model.appContext.getString(R.string.lib_catalog_failed, refresh.reason)
    }
}
