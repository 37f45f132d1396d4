/*
 * The stored positions of the on-screen controls for one orientation. Each entry keeps JSON keys
 * this version does not know, so a file written by a newer version survives a round trip.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable

/** An empty list means nothing is stored for the orientation. */
@Serializable
data class OrientationLayoutDto(
    val controls: List<@Serializable(with = ControlLayoutKeepUnknown::class) ControlLayoutDto> = emptyList(),
)
