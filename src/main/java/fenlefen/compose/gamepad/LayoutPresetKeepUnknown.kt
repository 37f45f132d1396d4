/*
 * Gives KeepUnknownFields the LayoutPresetDto serializer inside one shared singleton object.
 */
package fenlefen.compose.gamepad

object LayoutPresetKeepUnknown : KeepUnknownFields<LayoutPresetDto>(LayoutPresetDto.serializer())
