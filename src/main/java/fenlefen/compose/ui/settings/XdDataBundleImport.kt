/*
 * Reads a bundle preview from the Uri into pending, the state the import card row clears to
 * dismiss.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import fenlefen.compose.bundle.DataBundle
import fenlefen.compose.bundle.DataBundleIo
import fenlefen.compose.bundle.ImportPlan

internal suspend fun importBundle(
    context: Context,
    uri: Uri,
    pending: MutableState<Pair<DataBundle, ImportPlan>?>,
) {
    // If preview throws, pending keeps its previous value.
    pending.value = DataBundleIo.preview(context, uri)
}
