package fenlefen.compose.community

import kotlinx.serialization.Serializable

/**
 * A community list as stored in the device cache: the list text for a title, together with
 * the time it was fetched.
 */
@Serializable
data class CachedList(val titleId: String, val fetchedAt: Long, val text: String)
