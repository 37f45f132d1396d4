/*
 * Serializable named collection whose member strings default to an empty list when omitted.
 */
package fenlefen.compose.data

import kotlinx.serialization.Serializable

@Serializable
data class GameCollection(
    val name: String,
    val members: List<String> = emptyList()
)
