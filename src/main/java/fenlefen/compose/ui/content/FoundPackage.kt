/*
 * Holds metadata for one content package found on disk, including whether its type is a launchable
 * game.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.core.ContentPaths

data class FoundPackage(
    val path: String,
    val fileName: String,
    val titleId: String?,
    val contentType: Int,
    val displayName: String,
    val size: Long,
    val modified: Long,
    val folder: String? = null,
    val installed: Boolean = false,
    val version: String? = null,
) {
    /**
     * Recomputed from contentType on every access, not stored.
     */
    val isGame: Boolean get() = ContentPaths.isLaunchableGameType(contentType)

    /** The row subtitle: the game (by [name]), the size, and where the file was found. */
    @Composable
    fun describe(name: (String) -> String, size: (Long) -> String): String {
        val game = stringResource(R.string.xd_cm_game_line, titleId?.let(name) ?: typeText(contentType), size(this.size))
        val where = if (folder == null) stringResource(R.string.xd_cm_in_downloads) else stringResource(R.string.xd_cm_in_folder, folder)
        return "$game \u00b7 $where"
    }
}
