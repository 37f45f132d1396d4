/*
 * Exports the bundle to the given Uri, then shows the count that export returns in a toast.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import android.net.Uri
import fenlefen.compose.R
import fenlefen.compose.bundle.DataBundleIo
import fenlefen.compose.ui.design.XdToastState

// --- Import/export actions ---------------------------------------------------

internal suspend fun exportBundle(context: Context, uri: Uri, toast: XdToastState) {
    val n = DataBundleIo.export(context, uri)
    // n picks the plural form and also fills the format argument.
    toast.show(context.resources.getQuantityString(R.plurals.bundle_exported, n, n))
}
