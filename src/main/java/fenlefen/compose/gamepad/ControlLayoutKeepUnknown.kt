/*
 * Gives KeepUnknownFields the ControlLayoutDto serializer inside one shared singleton object.
 */
package fenlefen.compose.gamepad

object ControlLayoutKeepUnknown : KeepUnknownFields<ControlLayoutDto>(ControlLayoutDto.serializer())
