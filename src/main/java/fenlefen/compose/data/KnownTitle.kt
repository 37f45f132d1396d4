package fenlefen.compose.data

import kotlinx.serialization.Serializable

/**
 * Last-known identity of a title: its ID, display name, the content folder it was last seen in
 * and when, and whether it is hidden.
 */
@Serializable
data class KnownTitle(
    val titleId: String,
    val name: String,
    /** Content folder the title was last seen in. */
    val lastPath: String,
    val lastSeenAt: Long,
    val hidden: Boolean = false,
)
