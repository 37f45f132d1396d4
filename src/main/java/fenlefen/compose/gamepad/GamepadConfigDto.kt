/*
 * Serializable root of the stored gamepad layout, holding global settings, one layout per
 * orientation, per-title layouts keyed by string, and presets. Every property has a default, so
 * keys missing from the JSON decode to defaults or empty collections.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable

@Serializable
data class GamepadConfigDto(
    val version: Int = 1,
    val globals: GamepadGlobalsDto = GamepadGlobalsDto(),
    val portrait: OrientationLayoutDto = OrientationLayoutDto(),
    val landscape: OrientationLayoutDto = OrientationLayoutDto(),
    val titles: Map<String, TitleLayoutDto> = emptyMap(),
    val presets: List<@Serializable(with = LayoutPresetKeepUnknown::class) LayoutPresetDto> = emptyList(),
)
