/*
 * The controller test: one live card per connected controller (drawing, readings, checklist, dead
 * zones and rumble) and a log of connections. While the screen is open it takes every pad event
 * through GamepadCapture, so B no longer leaves; holding B for a second does.
 */
package fenlefen.compose.ui.controllertest

import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.input.InputManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import fenlefen.compose.R
import fenlefen.compose.gamepad.AnalogTriggers
import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.ControlOptionsStore
import fenlefen.compose.gamepad.ControllerTestModel
import fenlefen.compose.gamepad.GamepadCapture
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.settings.SettingsViewModel
import fenlefen.compose.ui.controls.PadRumbleState
import fenlefen.compose.ui.design.LocalXdToast
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdStepper
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.settings.GlobalSettingsEditing
import kotlinx.coroutines.launch

private const val HOLD_B_MS = 1000L

@Composable
fun ControllerTestScreen(onBack: () -> Unit, settingsViewModel: SettingsViewModel, onOpenKeyMap: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalXdToast.current
    val scope = rememberCoroutineScope()
    val model = remember { ControllerTestModel() }
    val devices = remember { mutableStateOf<List<TestedDevice>>(emptyList()) }
    val events = remember { mutableStateOf<List<ControllerTestModel.Event>>(emptyList()) }
    val gyro = remember { mutableStateMapOf<Int, FloatArray>() }
    val gyroListeners = remember { HashMap<Int, Pair<SensorManager, SensorEventListener>>() }
    val store = remember { ControlOptionsStore(context.applicationContext) }
    val options = store.options.collectAsState(ControlOptions())
    val rumble = remember(store) { PadRumbleState(scope, store, options, context, toast) }
    val values by settingsViewModel.values.collectAsState()
    val editing = remember(values) { GlobalSettingsEditing(settingsViewModel, values) }
    val left = remember { SettingsSchema.byKey["HID|left_stick_deadzone_percentage"] }
    val right = remember { SettingsSchema.byKey["HID|right_stick_deadzone_percentage"] }
    val currentBack = rememberUpdatedState(onBack)

    DisposableEffect(Unit) {
        val input = context.getSystemService(InputManager::class.java)!!
        val listener = ControllerTestListener(model, context, gyroListeners, gyro, devices, events)
        input.registerInputDeviceListener(listener, null)
        input.inputDeviceIds.forEach { add(model, context, gyroListeners, gyro, devices, events, it) }
        var bDownAt = 0L
        GamepadCapture.listener = { ev ->
            val taken = when (ev) {
                is KeyEvent -> {
                    if (ev.keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                        if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) bDownAt = SystemClock.uptimeMillis()
                        if (ev.action == KeyEvent.ACTION_DOWN && bDownAt > 0 && SystemClock.uptimeMillis() - bDownAt >= HOLD_B_MS) {
                            bDownAt = 0L
                            currentBack.value()
                        }
                    }
                    model.key(ev.deviceId, ev.keyCode, ev.action == KeyEvent.ACTION_DOWN)
                }
                is MotionEvent -> model.motion(ev.deviceId, AnalogTriggers.readPadAxes(ev))
                else -> false
            }
            if (taken) publish(model, devices, events)
            taken
        }
        ControllerListenerDisposable(input, listener, gyroListeners)
    }
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) settingsViewModel.flush() }
        owner.lifecycle.addObserver(observer)
        ObserverDisposable(owner, observer, settingsViewModel)
    }

    val colors = Xd.colors
    XdSingleScreen(
        title = stringResource(R.string.xd_ctl_tool_test),
        onBack = onBack,
        subtitle = stringResource(R.string.ct_intro),
        icon = XdIcons.gamepad,
        area = XdArea.CONTROLS,
        headerActions = {
            XdButton(stringResource(R.string.xd_pad_keymap), onOpenKeyMap, kind = XdButtonKind.GHOST, size = XdButtonSize.SM, icon = XdIcons.keyboard)
        },
    ) {
        if (devices.value.isEmpty()) XdCard(Modifier.fillMaxWidth(), content = controllerTestLabel)
        devices.value.forEach { device ->
            XdCard(Modifier.fillMaxWidth(), title = device.name, icon = XdIcons.gamepad, meta = device.sources.joinToString(" · ")) {
                val dzLeft = left?.let { editing.raw(it).toFloatOrNull() }?.div(100f) ?: 0f
                val dzRight = right?.let { editing.raw(it).toFloatOrNull() }?.div(100f) ?: 0f
                DeviceCardDrawingContent(device) {
                    DeviceReadings(
                        device, editing, left, right, colors, gyro[device.id], options.value, null, rumble,
                        options.value.rumble, dzLeft, dzRight,
                        onOuterDeadzoneChange = { isLeft, v -> scope.launch { updateStickOptions(store, isLeft, v) } },
                    )
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ChecklistChips(device)
                }
            }
        }
        XdCard(Modifier.fillMaxWidth(), title = stringResource(R.string.ct_connections)) { EventLog(events) }
        Text(stringResource(R.string.xd_ct_hold_b), color = colors.fg3, style = XdText.note)
    }
}

/** The core's inner dead zone of one stick, in percent steps. */
@Composable
internal fun DeadZoneRow(label: String, setting: Setting, editing: GlobalSettingsEditing) {
    val pct = editing.raw(setting).toFloatOrNull()?.toInt() ?: 0
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Xd.colors.fg, style = XdText.body, modifier = Modifier.weight(1f))
        XdStepper("$pct%", { editing.set(setting, (pct - 1).coerceAtLeast(0).toString()) },
            { editing.set(setting, (pct + 1).coerceAtMost(50).toString()) }, decEnabled = pct > 0, incEnabled = pct < 50)
    }
}
