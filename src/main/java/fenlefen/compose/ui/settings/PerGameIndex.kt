/*
 * The pieces of one per-game index row: the category name, how many of its options the game
 * overrides, and the open action.
 */
package fenlefen.compose.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingsCategory

/**
 * The when covers every category, so adding a category fails to compile until it is given a title
 * here.
 */
@Composable
fun categoryTitle(category: SettingsCategory): String = stringResource(
    when (category) {
        SettingsCategory.ESSENTIALS -> R.string.set_cat_essentials
        SettingsCategory.GENERAL -> R.string.set_cat_general
        SettingsCategory.DISPLAY -> R.string.set_cat_display
        SettingsCategory.VIDEO -> R.string.set_cat_video
        SettingsCategory.CONTROLLER -> R.string.set_cat_controller
        SettingsCategory.CONTENT -> R.string.set_cat_content
        SettingsCategory.STORAGE -> R.string.set_cat_storage
        SettingsCategory.MEMORY -> R.string.set_cat_memory
        SettingsCategory.LOGGING -> R.string.set_cat_logging
    },
)

/**
 * Returns the content instead of drawing it, so the caller decides where the headline is placed.
 */
fun PerGameIndexHeadline(category: SettingsCategory): @Composable () -> Unit = { Text(categoryTitle(category)) }

fun PerGameIndexSupporting(category: SettingsCategory, overrides: Int): @Composable () -> Unit = {
    Text(
        if (overrides > 0) {
            // The count is passed twice, once to pick the plural form and once as the number in
            // the text, so 2 overrides gives the set_overridden form for 2, filled with 2.
            pluralStringResource(R.plurals.set_overridden, overrides, overrides)
        } else {
            // With no overrides the row counts the category's options instead, so a category of 12
            // options gives the set_count form for 12.
            SettingCatalog.settingsOf(category).size.let { pluralStringResource(R.plurals.set_count, it, it) }
        },
    )
}

/**
 * Binds the category into a callback with no arguments, for a row that only reports that it was
 * opened.
 */
fun CategoryOpenAction(onOpen: (SettingsCategory) -> Unit, category: SettingsCategory): () -> Unit = { onOpen(category) }
