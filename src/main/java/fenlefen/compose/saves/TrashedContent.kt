package fenlefen.compose.saves

import kotlinx.serialization.Serializable

/**
 * Record of a content package that was moved to the trash.
 */
@Serializable
data class TrashedContent(
    val id: String,
    val titleId: String,
    val contentType: Int,
    val pkgDir: String,
    val displayName: String,
    val bytes: Long,
    val deletedAt: Long,
)
