/*
 * Renders the import prompt's buttons; setting pending to null is what dismisses it. The import
 * button hands runImport a block that calls the caller's hooks around DataBundleIo.import_, then
 * shows the returned name in a toast.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.R
import fenlefen.compose.bundle.DataBundle
import fenlefen.compose.bundle.DataBundleIo
import fenlefen.compose.bundle.ImportPlan
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdToastState

// Action row of the bundle import sheet: dismiss, and import when the plan has changes.
@Composable
internal fun RowScope.XdDataBundleCardRowContent(
    plan: ImportPlan,
    scope: CoroutineScope,
    context: Context,
    beforeImport: () -> Unit,
    bundle: DataBundle,
    afterImport: () -> Unit,
    toast: XdToastState,
    pending: MutableState<Pair<DataBundle, ImportPlan>?>,
    busy: MutableState<Boolean>,
    failure: MutableState<String?>,
) {
    // The label is Cancel when there is something to import and Close when the plan has no
    // changes; either way the click only clears pending.
    XdButton(stringResource(if (plan.changes > 0) R.string.common_cancel else R.string.common_close),
        onClick = { pending.value = null }, kind = XdButtonKind.GHOST)
    if (plan.changes > 0) {
        XdButton(stringResource(R.string.bundle_import), onClick = {
            runImport(scope, busy, context, failure) {
                beforeImport()
                // If this throws, the steps below are skipped, so pending stays set and neither
                // afterImport nor the toast runs.
                val name = DataBundleIo.import_(context, bundle)
                pending.value = null
                afterImport()
                toast.show(context.getString(R.string.bundle_imported, name))
            }
        }, kind = XdButtonKind.PRIMARY, enabled = !busy.value)
    }
}
