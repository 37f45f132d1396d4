/*
 * The row of the driver list that names the driver sources in use, with an edit button.
 */
package fenlefen.compose.ui.settings

import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R

@Composable
internal fun DriverSourcesLine(list: List<String>, onEdit: () -> Unit) {
    ListItem(
        headlineContent = { Text(stringResource(R.string.drv_sources)) },
        supportingContent = {
            Text(if (list.isEmpty()) stringResource(R.string.drv_sources_none) else list.joinToString("\n"))
        },
        trailingContent = { TextButton(onClick = onEdit) { Text(stringResource(R.string.drv_sources_edit)) } },
    )
}
