/*
 * Shared pieces of the Controls screen: per-pad rumble overrides, the edit calls that save globals,
 * layouts and options (each reporting a failed save as a toast), the device snapshot types and the
 * labels for rumble levels and gyro aim.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import android.util.Log
import android.view.InputDevice
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.ControlOptionsStore
import fenlefen.compose.gamepad.GamepadConfigDto
import fenlefen.compose.gamepad.GamepadController
import fenlefen.compose.gamepad.GamepadGlobalsDto
import fenlefen.compose.gamepad.GyroAim
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.design.XdToastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Connected controllers and keyboards at one moment. */
data class InputDevicesNow(val pads: List<TestedDevice>, val keyboards: List<KeyboardDevice>)

data class KeyboardDevice(val id: Int, val name: String)

/**
 * Per-pad rumble overrides keyed by InputDevice.descriptor, read from [options] and written
 * through [store].
 */
class PadRumbleState(
    private val scope: CoroutineScope,
    private val store: ControlOptionsStore,
    private val options: State<ControlOptions>,
    private val context: Context,
    private val toast: XdToastState,
) {
    /** The pad's own intensity, or null when it follows the default. */
    fun own(descriptor: String): RumbleIntensity? = options.value.padRumble[descriptor]

    /** Sets or (null) clears the pad's own intensity. */
    fun set(descriptor: String, intensity: RumbleIntensity?) {
        editOptions(scope, store, toast, context) { withPadRumble(descriptor, intensity) }
    }

    /** A short buzz on the pad at the intensity it plays at. */
    fun test(descriptor: String) {
        val id = InputDevice.getDeviceIds().firstOrNull { InputDevice.getDevice(it)?.descriptor == descriptor } ?: return
        val o = options.value
        InputDevices.vibrate(context, id, o.rumbleFor(descriptor), o.deviceVibratorFallback)
    }
}

private fun saveFailed(toast: XdToastState, context: Context, e: Throwable) {
    Log.w("Controls", "Save failed", e)
    toast.show(context.getString(R.string.xd_tg_save_failed))
}

fun editGlobals(
    scope: CoroutineScope,
    layouts: GamepadController,
    toast: XdToastState,
    context: Context,
    edit: GamepadGlobalsDto.() -> GamepadGlobalsDto,
) {
    scope.launch {
        runCatching { layouts.update { it.copy(globals = it.globals.edit()) } }
            .onFailure { saveFailed(toast, context, it) }
    }
}

fun editLayouts(
    scope: CoroutineScope,
    layouts: GamepadController,
    toast: XdToastState,
    context: Context,
    edit: GamepadConfigDto.() -> GamepadConfigDto,
) {
    scope.launch {
        runCatching { layouts.update { it.edit() } }.onFailure { saveFailed(toast, context, it) }
    }
}

fun editOptions(
    scope: CoroutineScope,
    optionsStore: ControlOptionsStore,
    toast: XdToastState,
    context: Context,
    edit: ControlOptions.() -> ControlOptions,
) {
    scope.launch {
        runCatching { optionsStore.update { it.edit() } }.onFailure { saveFailed(toast, context, it) }
    }
}

fun rumbleText(context: Context, i: RumbleIntensity): String = context.getString(
    when (i) {
        RumbleIntensity.OFF -> R.string.rumble_off
        RumbleIntensity.LOW -> R.string.rumble_low
        RumbleIntensity.MEDIUM -> R.string.rumble_medium
        RumbleIntensity.HIGH -> R.string.rumble_high
    },
)

@Composable
fun rumbleLabel(i: RumbleIntensity): String = stringResource(
    when (i) {
        RumbleIntensity.OFF -> R.string.rumble_off
        RumbleIntensity.LOW -> R.string.rumble_low
        RumbleIntensity.MEDIUM -> R.string.rumble_medium
        RumbleIntensity.HIGH -> R.string.rumble_high
    },
)

@Composable
@JvmName("rumbleLabelOf")
fun RumbleIntensity.rumbleLabel(): String = rumbleLabel(this)

@Composable
fun aimLabel(gyroAim: GyroAim): String = stringResource(
    when (gyroAim) {
        GyroAim.ALWAYS -> R.string.xd_mo_aim_always
        GyroAim.LB -> R.string.xd_mo_aim_lb
        GyroAim.LT -> R.string.xd_mo_aim_lt
    },
)
