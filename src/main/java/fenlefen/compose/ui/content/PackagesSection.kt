/*
 * Renders the package card for a loaded list with its updates, a localized label, the size
 * formatter and the busy flag.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R

internal class PackagesSection(
    private val size: (Long) -> String,
    private val busy: Boolean,
    private val vm: ContentManagerViewModel,
) {
    @Composable
    operator fun invoke(s: ContentManagerViewModel.ListState.Loaded) {
        val updates = s.updates
        // The reinstall reference is remembered per vm, so PackageCard gets the same callback on
        // each recomposition.
        PackageCard(
            updates = updates,
            noTuLabel = stringResource(R.string.cm_no_tu),
            size = size,
            busy = busy,
            onRef = remember(vm) { vm::reinstallPackage },
        )
    }
}
