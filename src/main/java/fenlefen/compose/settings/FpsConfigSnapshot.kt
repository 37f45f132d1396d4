/*
 * Immutable state for an FPS limit: optional title, global and per-game limits, loading/saving
 * flags and error.
 */
package fenlefen.compose.settings

data class FpsConfigSnapshot(
    val titleId: String? = null,
    val globalLimit: Int? = null,
    val gameLimit: Int? = null,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
)
