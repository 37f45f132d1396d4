/*
 * Runs a bundle import step in the scope while busy is set; a failure is kept in failure as its
 * bundle_why_* text instead of escaping.
 */
package fenlefen.compose.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import fenlefen.compose.bundle.BundleException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun runImport(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    context: Context,
    failure: MutableState<String?>,
    block: suspend () -> Unit,
) {
    if (busy.value) return
    busy.value = true
    failure.value = null
    scope.launch {
        try {
            block()
        } catch (e: BundleException) {
            failure.value = e.text(context)
        } finally {
            busy.value = false
        }
    }
}
