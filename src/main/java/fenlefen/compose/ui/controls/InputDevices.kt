/*
 * Lists connected input devices and drives their rumble motors. now turns each device ID into a
 * controller description via describe, or into a keyboard entry when isKeyboard accepts it.
 * vibrate turns an intensity into an amplitude and picks the controller's own motor or, if
 * allowed, the phone's. It then hands the motor to vibrateEffect, which chooses vibration
 * attributes by API level. Every platform lookup sits in runCatching, so errors read as no motor,
 * no gyroscope or a silent buzz.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import android.hardware.Sensor
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.InputDevice
import androidx.annotation.RequiresApi
import fenlefen.compose.R
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.gamepad.effectiveVibrationAmplitude
import fenlefen.compose.gamepad.rumbleAmplitude
import fenlefen.compose.ui.design.Gamepads

/** Reads connected input devices and drives their rumble motors. */
object InputDevices {

    /** The controller's rumble motor, if it exists and answers. Null = no buzz. */
    fun controllerVibrator(device: InputDevice): Vibrator? = runCatching {
        // API 31 and up go through the device's VibratorManager; older releases use the deprecated
        // single vibrator.
        val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // No vibrator IDs means the device has no motor.
            val vm = device.vibratorManager
            if (vm.vibratorIds.isEmpty()) null else vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION") device.vibrator
        }
        // A Vibrator object can exist without a motor behind it, so only one reporting hasVibrator
        // is returned; any exception also yields null.
        v?.takeIf { it.hasVibrator() }
    }.getOrNull()

    /** The phone's own motor — the stand-in for devices without their own motor. */
    fun systemVibrator(context: Context): Vibrator? = runCatching {
        val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION") context.getSystemService(Vibrator::class.java)
        }
        v?.takeIf { it.hasVibrator() }
    }.getOrNull()

    /** One-shot buzz; an amplitude of zero after adjustment plays nothing. */
    fun vibrateEffect(vibrator: Vibrator, durationMs: Long, amplitude: Int) {
        // The default amplitude passes through; others are adjusted to the motor's amplitude control.
        val effective = if (amplitude == VibrationEffect.DEFAULT_AMPLITUDE) {
            // DEFAULT_AMPLITUDE is a sentinel, not a level, so it must not go through the
            // adjustment.
            amplitude
        } else {
            effectiveVibrationAmplitude(
                amplitude,
                runCatching { vibrator.hasAmplitudeControl() }.getOrDefault(false)
            )
        }
        // createOneShot rejects an amplitude of zero, so returning here avoids building an invalid
        // effect.
        if (effective == 0) return
        val effect = VibrationEffect.createOneShot(durationMs, effective)
        // Any exception from vibrate is dropped, so a failed buzz stays silent.
        runCatching {
            // API 33 and up take VibrationAttributes with media usage; earlier releases take the
            // AudioAttributes overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vibrator.vibrate(effect, Api33.mediaAttributes)
            } else {
                vibrator.vibrate(effect, legacyGameAudioAttributes)
            }
        }
    }

    /**
     * Describes a device from its own sources, motor and sensors. Motion counts when the device's
     * SensorManager has a gyroscope.
     */
    fun describe(context: Context, device: InputDevice): TestedDevice {
        val sources = device.sources
        // A label is kept only when all bits of its source are set; a device with gamepad and
        // joystick bits gives the gamepad label, then the joystick label.
        val labels = listOfNotNull(
            context.getString(R.string.ct_src_gamepad)
                .takeIf { sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD },
            context.getString(R.string.ct_src_joystick)
                .takeIf { sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK },
            context.getString(R.string.ct_src_dpad)
                .takeIf { sources and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD },
            context.getString(R.string.ct_src_keyboard)
                .takeIf { sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD },
        )
        val buzz = controllerVibrator(device) != null
        // The phone motor only counts when the device has no motor of its own.
        val phoneBuzz = !buzz && systemVibrator(context) != null
        // InputDevice.sensorManager exists only from API 31, and the short-circuit keeps older
        // releases from calling it; a lookup error counts as no motion.
        val motion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            runCatching { device.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null }.getOrDefault(false)
        // A null name becomes empty, and a null descriptor falls back to the ID, so device 7 gets
        // "device:7".
        return TestedDevice(
            deviceId = device.id,
            name = device.name ?: "",
            descriptor = device.descriptor ?: "device:${device.id}",
            vendorId = device.vendorId,
            productId = device.productId,
            sources = labels,
            rumble = buzz,
            motion = motion,
            phoneBuzz = phoneBuzz,
        )
    }

    /** An external, non-virtual alphabetic keyboard that is not a controller. */
    fun isKeyboard(device: InputDevice?): Boolean =
        device != null && !device.isVirtual && !Gamepads.isController(device) &&
            device.isExternal && device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC

    /** Snapshot of the connected controllers and keyboards. */
    fun now(context: Context): InputDevicesNow {
        // A device can disconnect between listing IDs and fetching it, and mapNotNull drops those
        // null lookups.
        val all = InputDevice.getDeviceIds().toList().mapNotNull { InputDevice.getDevice(it) }
        // isKeyboard excludes controllers, so a device lands in at most one of the two lists.
        return InputDevicesNow(
            pads = all.filter { Gamepads.isController(it) }.map { describe(context, it) },
            keyboards = all.filter { isKeyboard(it) }.map { KeyboardDevice(it.id, it.name ?: "") },
        )
    }

    /**
     * Fires a device's rumble motor. Without a motor of its own, the phone's motor is used only
     * when [allowSystemFallback] is set.
     */
    fun vibrate(context: Context, id: Int, intensity: RumbleIntensity, allowSystemFallback: Boolean = false) {
        val device = InputDevice.getDevice(id) ?: return
        // A zero amplitude means nothing to play, so the method returns before looking up any
        // motor.
        val amp = rumbleAmplitude(65535L, intensity)
        if (amp == 0) return
        val motor = controllerVibrator(device)
        // The phone motor is only queried when the controller has none and fallback is allowed.
        val systemFallback = if (motor == null && allowSystemFallback) systemVibrator(context) else null
        // The controller's motor wins, the phone's comes next, and with neither the call ends
        // silently.
        val vibrator = motor ?: systemFallback ?: return
        vibrateEffect(vibrator, 300, amp)
    }

    /** Game-usage audio attributes for the pre-API 33 vibrate overload. */
    private val legacyGameAudioAttributes: AudioAttributes by lazy {
        // Built once on first use and shared by every later pre-API 33 buzz.
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    }

    /**
     * Api33 is only touched inside the API check in vibrateEffect, so VibrationAttributes is never
     * loaded on older releases.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private object Api33 {
        val mediaAttributes: VibrationAttributes by lazy {
            VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA)
        }
    }
}
