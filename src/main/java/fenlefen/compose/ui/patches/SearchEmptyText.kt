/*
 * Holds a composable lambda that shows one localized message in the medium body style as the body
 * of a lazy list item.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlin.Unit

import fenlefen.compose.R

/**
 * The 20.dp vertical padding gives this message more room above and below than the 4.dp rows
 * around it.
 */
internal val SearchEmptyText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.pt_search_empty),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 20.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
