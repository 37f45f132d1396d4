/*
 * Draws one row of a lazy list of settings categories. The row shows
 * the category headline, a supporting line that uses the override count, and a trailing arrow.
 * Tapping the row calls onOpen with that category, and a divider follows the row.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import fenlefen.compose.settings.SettingsCategory

@Composable
fun LazyItemScope.PerGameIndexItem(category: SettingsCategory, overrides: Int, onOpen: (SettingsCategory) -> Unit) {
    // The click action is rebuilt only when onOpen or category changes.
    val openAction = remember(onOpen, category) { CategoryOpenAction(onOpen, category) }
    ListItem(
      headlineContent = PerGameIndexHeadline(category),
      supportingContent = PerGameIndexSupporting(category, overrides),
      trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
      modifier = Modifier.clickable(onClick = openAction)
    )
   HorizontalDivider()
}
