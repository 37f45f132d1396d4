/*
 * Renders one small-print lazy-list row by filling a string resource's placeholder with the kept
 * names, fixed at construction.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R

/**
 * Shows the kept flags as a comma-separated list.
 */
class KeptFlagsItem(private val kept: List<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // For the names a and b the placeholder receives "a, b".
        Text(
            text = stringResource(R.string.tu_kept, kept.joinToString(", ")),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
