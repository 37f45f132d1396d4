/*
 * Finds the cached library game for a title id or launch uri and returns its id and name.
 */
package fenlefen.compose.ui

import fenlefen.compose.AppContainer
import fenlefen.compose.data.Game

/** Resolves the owning title id + name by matching the library cache.
 *  Matches by title id (case-insensitive) first, then falls back to the launch uri. */
internal class GameTitleResolver(private val container: AppContainer) {
    suspend operator fun invoke(titleId: String?, launchUri: String?): Pair<String?, String?> {
        // A failing cache read counts as an empty library, so the result becomes (null, null).
        val games: List<Game> = runCatching { container.repository.cachedGames() }.getOrDefault(emptyList())
        val game = games.firstOrNull { titleId != null && it.titleId.equals(titleId, true) }
            ?: games.firstOrNull { it.launchUri == launchUri }
        // The title id comes back in the cache's own casing, not the caller's.
        return game?.titleId to game?.name
    }
}
