/*
 * A named snapshot of the on-screen layout, one per orientation, as stored in the config and in
 * exported .xdlayout.json files.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** At least one orientation is set; [extra] holds keys of newer versions (see [KeepUnknownFields]). */
@Serializable
data class LayoutPresetDto(
    val name: String,
    val savedAt: Long = 0L,
    val portrait: OrientationLayoutDto? = null,
    val landscape: OrientationLayoutDto? = null,
    val extra: JsonObject = JsonObject(emptyMap()),
)
