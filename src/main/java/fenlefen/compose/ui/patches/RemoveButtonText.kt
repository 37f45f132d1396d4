/*
 * Holds a composable lambda that gives a row the localized remove label.
 */
package fenlefen.compose.ui.patches

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import kotlin.Unit

import fenlefen.compose.R

/**
 * The RowScope receiver matches the content slot of a Material3 Button.
 */
internal val RemoveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_remove))
}
