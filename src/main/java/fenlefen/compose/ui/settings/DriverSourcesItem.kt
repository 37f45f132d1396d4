/*
 * Renders the driver-sources row. It shows the current source list with an
 * edit callback that sets `editingSources` to true, then an optional note, then a closing divider.
 */
package fenlefen.compose.ui.settings

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.driver.DriverInfo

@Composable
internal fun DriverSourcesItem(
    suggested: DriverInfo?,
    adreno: Int?,
    sources: MutableState<List<String>>,
    editingSources: MutableState<Boolean>,
) {
    // Reading `sources.value` here subscribes this composable, so replacing the list recomposes
    // the line.
    val list = sources.value
    // Remembered so the callback stays the same instance across recompositions.
    val onEdit = remember { { editingSources.value = true } }
    DriverSourcesLine(list = list, onEdit = onEdit)
    // The note appears only when both `suggested` and `adreno` are non-null; if either is null it
    // is hidden.
    if (suggested != null && adreno != null) {
        Text(
            stringResource(R.string.drv_suggested_note),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    HorizontalDivider()
}
