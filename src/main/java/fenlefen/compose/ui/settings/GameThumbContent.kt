/*
 * Fills a game thumbnail slot by asking the links for art and a display name each time it
 * composes.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable

/**
 * Game-thumbnail slot.
 *
 * Wraps [GameThumb] with the host-supplied [links] art and name lookups
 * keyed by [title]; falls back to [title] when no name resolves.
 */
@Composable
internal fun GameThumbContent(links: SettingsLinks, title: String) {
    GameThumb(art = links.gameArt(title), name = links.gameName(title) ?: title)
}
