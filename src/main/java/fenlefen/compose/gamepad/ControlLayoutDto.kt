/*
 * Holds one gamepad control's placement and display settings as a serializable record.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * When decoding, missing scale, visible, deadZone and extra fields take the values 1, true, null
 * and an empty object.
 */
@Serializable
data class ControlLayoutDto(
    val id: String,
    val x: Float,
    val y: Float,
    val scale: Float = 1f,
    val visible: Boolean = true,
    val deadZone: Float? = null,
    val extra: JsonObject = JsonObject(emptyMap())
)
