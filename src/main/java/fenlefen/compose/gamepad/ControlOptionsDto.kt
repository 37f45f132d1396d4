/*
 * The stored form of ControlOptions. Every field is nullable: null means "never set here", and
 * resolve then takes the value from the legacy options. Enums are stored by name, so an unknown
 * name written by a newer version also falls back.
 */
package fenlefen.compose.gamepad

import kotlinx.serialization.Serializable

@Serializable
data class ControlOptionsDto(
    val rumble: String? = null,
    val padRumble: Map<String, String>? = null,
    val deviceVibratorFallback: Boolean? = null,
    val gyroAim: String? = null,
    val unbufferedInput: Boolean? = null,
    val leftStickOuterDeadzone: Float? = null,
    val rightStickOuterDeadzone: Float? = null,
) {
    fun resolve(legacy: ControlOptions): ControlOptions = ControlOptions(
        rumble = enumOr(rumble, legacy.rumble),
        padRumble = padRumble?.mapNotNull { (k, v) ->
            RumbleIntensity.entries.firstOrNull { it.name == v }?.let { k to it }
        }?.toMap() ?: legacy.padRumble,
        deviceVibratorFallback = deviceVibratorFallback ?: legacy.deviceVibratorFallback,
        gyroAim = enumOr(gyroAim, legacy.gyroAim),
        unbufferedInput = unbufferedInput ?: legacy.unbufferedInput,
        leftStickOuterDeadzone = leftStickOuterDeadzone ?: legacy.leftStickOuterDeadzone,
        rightStickOuterDeadzone = rightStickOuterDeadzone ?: legacy.rightStickOuterDeadzone,
    )

    companion object {
        fun of(o: ControlOptions): ControlOptionsDto = ControlOptionsDto(
            rumble = o.rumble.name,
            padRumble = o.padRumble.mapValues { it.value.name },
            deviceVibratorFallback = o.deviceVibratorFallback,
            gyroAim = o.gyroAim.name,
            unbufferedInput = o.unbufferedInput,
            leftStickOuterDeadzone = o.leftStickOuterDeadzone,
            rightStickOuterDeadzone = o.rightStickOuterDeadzone,
        )
    }
}
