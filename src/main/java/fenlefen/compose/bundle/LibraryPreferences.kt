package fenlefen.compose.bundle

import kotlinx.serialization.Serializable
import fenlefen.compose.data.GameCollection

/**
 * Library-level preferences in the bundle: the favorite titles, the library sort mode,
 * and the user's [GameCollection]s.
 */
@Serializable
internal data class LibraryPreferences(
    val favorites: List<String> = emptyList(),
    val sort: String? = null,
    val collections: List<GameCollection> = emptyList(),
)
