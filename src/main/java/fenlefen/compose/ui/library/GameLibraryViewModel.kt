/*
 * Holds the intent action and extra keys used to launch a game, plus sortByRecent, which looks up
 * play times by uppercased title id.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.data.Game
import fenlefen.compose.sessions.TitleActivity

internal const val ACTION_LAUNCH_GAME = "fenlefen.intent.action.fenlefen"

internal const val EXTRA_DISC_LABELS = "disc_labels"
internal const val EXTRA_DISC_PATHS = "disc_paths"
internal const val EXTRA_GAME_ART = "game_art"
internal const val EXTRA_GAME_NAME = "game_name"
internal const val EXTRA_GAME_URI = "game_uri"

private const val MIN_REFRESH_INDICATOR_MS = 500L
private const val MAX_SHEET_RUNS = 40

/**
 * Most recently played first; never-played games last. Ties are ordered by name.
 */
fun sortByRecent(
    games: List<Game>,
    activity: Map<String, TitleActivity>,
): List<Game> {
    // Games with no title id or no activity get Long.MIN_VALUE, so they sort last; times 200, 100
    // and none stay in that order.
    fun lastPlayed(game: Game): Long =
        game.titleId?.uppercase()?.let { activity[it]?.lastPlayedAt } ?: Long.MIN_VALUE
    return games.sortedWith(
        compareByDescending<Game> { lastPlayed(it) }
            .thenBy { it.name.lowercase() },
    )
}
