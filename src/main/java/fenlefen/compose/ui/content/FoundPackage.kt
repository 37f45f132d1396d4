/*
 * Holds metadata for one content package found on disk, including whether its type is a launchable
 * game.
 */
package fenlefen.compose.ui.content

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
}
