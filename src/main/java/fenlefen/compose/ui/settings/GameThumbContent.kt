/*
 * Fills a game thumbnail slot by asking the links for art and a display name each time it
 * composes, passing the name as initials.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable

/**
 * Game-thumbnail slot.
 *
 * Wraps [GameThumb] with the host-supplied [links] art and name lookups
 * keyed by [title]; falls back to [title] when no name resolves.
 */
internal class GameThumbContent(private val links: SettingsLinks, private val title: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        GameThumb(art = links.gameArt(title), initials = links.gameName(title) ?: title)
    }
}
