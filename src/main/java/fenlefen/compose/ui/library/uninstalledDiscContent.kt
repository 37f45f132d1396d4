/*
 * Lists a disc game's content and keeps only the items whose expected file is missing from the
 * content directory for their title id and type.
 */
package fenlefen.compose.ui.library

import java.io.File

import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.GameMetadataSource
import fenlefen.compose.data.Game
import fenlefen.compose.data.GameFormat

/**
 * The disc's content that isn't installed yet. Only ISO and ZAR games carry
 * disc content; entries without a title id always count as not installed.
 */
internal suspend fun GameLibraryViewModel.uninstalledDiscContent(game: Game): List<GameMetadataSource.DiscContent> {
    if (game.format != GameFormat.ISO && game.format != GameFormat.ZAR) return emptyList()
    // The runtime is loaded before the metadata source reads the game's launch URI.
    EmulatorRuntime.ensureLoaded()
    return GameMetadataSource().listDiscContent(game.launchUri).filter { content ->
        val titleId = content.titleId ?: return@filter true
        // Presence is checked by file name only, so any file named displayName there counts as
        // installed.
        !File(ContentPaths.contentDir(titleId, content.contentType), content.displayName).exists()
    }
}
