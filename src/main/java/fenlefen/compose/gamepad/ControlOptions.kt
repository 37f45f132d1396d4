/*
 * The controller options edited in the Motion section and the controller test: default rumble,
 * per-pad rumble overrides, gyro aim, phone-motor fallback, unbuffered input and the outer stick
 * dead zones. Before the DataStore file existed these lived in SharedPreferences "touch_options";
 * values not yet stored fall back to what those preferences say.
 */
package fenlefen.compose.gamepad

import android.content.SharedPreferences

/** When the gyro aims: always, or only while LB or LT is held. */
enum class GyroAim { ALWAYS, LB, LT }

data class ControlOptions(
    val rumble: RumbleIntensity = RumbleIntensity.MEDIUM,
    /** Per-pad override keyed by InputDevice.descriptor; absent pads use [rumble]. */
    val padRumble: Map<String, RumbleIntensity> = emptyMap(),
    val deviceVibratorFallback: Boolean = true,
    val gyroAim: GyroAim = GyroAim.ALWAYS,
    val unbufferedInput: Boolean = false,
    /** Fraction of each stick's travel at the edge that already counts as full deflection. */
    val leftStickOuterDeadzone: Float = 0f,
    val rightStickOuterDeadzone: Float = 0f,
) {
    companion object {
        /** Options as the legacy preferences hold them; missing or unknown values take the defaults. */
        fun legacy(prefs: SharedPreferences): ControlOptions {
            val d = ControlOptions()
            return ControlOptions(
                rumble = enumOr(prefs.getString("rumble", null), d.rumble),
                deviceVibratorFallback = prefs.getBoolean("device_vibrator_fallback", d.deviceVibratorFallback),
                gyroAim = enumOr(prefs.getString("gyro_aim", null), d.gyroAim),
                unbufferedInput = prefs.getBoolean("unbuffered_input", d.unbufferedInput),
                leftStickOuterDeadzone = prefs.getFloat("left_stick_outer_deadzone", d.leftStickOuterDeadzone),
                rightStickOuterDeadzone = prefs.getFloat("right_stick_outer_deadzone", d.rightStickOuterDeadzone),
            )
        }
    }
}

internal inline fun <reified E : Enum<E>> enumOr(name: String?, fallback: E): E =
    enumValues<E>().firstOrNull { it.name == name } ?: fallback
