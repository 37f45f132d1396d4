/*
 * Adds a lazy list item that passes a localized label and the theme's primary color to
 * VersionLine.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import kotlin.Unit

import fenlefen.compose.R

/**
 * Both values are read during composition, so they follow the current locale and theme.
 */
internal val VersionYoursLine: @Composable LazyItemScope.() -> Unit = {
    VersionLine(
        stringResource(R.string.pt_version_yours),
        MaterialTheme.colorScheme.primary,
    )
}
