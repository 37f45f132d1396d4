/*
 * A settings profile for one title, as the compatibility catalog recommends it or a file or the
 * community gives it: a name and the setting values it would set.
 */
package fenlefen.compose.compatibility

import kotlinx.serialization.Serializable

@Serializable
data class LoadedProfile(
    val name: String,
    /** Setting key ("Section|key") to its value. */
    val values: Map<String, String> = emptyMap(),
    val note: String? = null,
)
