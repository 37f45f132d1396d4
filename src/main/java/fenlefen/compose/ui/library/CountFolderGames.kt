package fenlefen.compose.ui.library

import java.io.File
import fenlefen.compose.data.FolderGames

/**
 * How many games a folder holds, or `null` when counting fails.
 */
internal suspend fun countFolderGames(dir: File): FolderGames.Count? =
    runCatching { FolderGames.count(dir) }.getOrNull()
