/*
 * Draws the header row for one patch file in a lazy list. The row shows the file's variant label,
 * and a remove button appears only for files the user added.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.patches.PatchFile

/**
 * onRemove receives the same file this row was built with, so the caller knows which file to drop.
 */
@Suppress("UnusedReceiverParameter")
@Composable
internal fun LazyItemScope.PatchFileRowItem(
    file: PatchFile,
    onRemove: (PatchFile) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 0.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (file.mine) {
                stringResource(R.string.pt_added_by_you, file.variantLabel)
            } else {
                file.variantLabel
            },
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f),
        )
        // The button exists only when file.mine is true, so remove is never offered for files
        // the user did not add.
        if (file.mine) {
            TextButton(onClick = { onRemove(file) }, content = RemoveButtonText)
        }
    }
}
