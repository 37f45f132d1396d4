/*
 * Holds a composable lambda that shows one localized notice in the small body style, with padding,
 * as the body of a lazy list item.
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
 * The LazyItemScope receiver means this lambda can only be called from inside a lazy list item
 * block.
 */
internal val VersionUnknownText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.pt_version_unknown),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}
