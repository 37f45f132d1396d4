/*
 * Draws a GameThumb for one title, looking up its art and display name through the links.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable

/**
 * The thumbnail for [title] in the overriding sheet: its art from the links, named by
 * the game's name or, when that is unknown, by the title itself.
 */
internal class OverridingSheetThumb (
    private val links: SettingsLinks,
    private val title: String) {
    @Composable
    operator fun  invoke() {
        // Both lookups run again on every recomposition; nothing here is remembered.
        GameThumb(
            art = links.gameArt(title),
            name = links.gameName(title) ?: title,
        )
    }
}
