/*
 * Pieces of the controller test: the link between drawing spots and checklist items, the chips,
 * stick and trigger gauges, the outer dead-zone row, the event text, and the calls that add a
 * device (with its gyro listener) and publish the model's state to the screen.
 */
package fenlefen.compose.ui.controllertest

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.view.InputDevice
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.GameButtons
import fenlefen.compose.gamepad.ControllerTestModel
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.controls.InputDevices
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdStepper
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.keymap.buttonLabel
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign

/** Drawing spot (game button index) → checklist item; the stick spots stand for moving the sticks. */
internal val CHECK_OF: Map<Int, String> = GameButtons.ALL.associate { b ->
    b.index to when (b.index) {
        12 -> ControllerTestModel.LEFT_STICK
        13 -> ControllerTestModel.RIGHT_STICK
        else -> b.name
    }
}

/** The label of a drawing spot. */
internal val DeviceCardLabel: @Composable (Int) -> String = { index -> buttonLabel(GameButtons.ALL[index]) }

@Composable
internal fun FlowRowScope.CheckChip(item: String, pressed: Boolean, seen: Boolean) {
    val index = CHECK_OF.entries.firstOrNull { it.value == item }?.key
    val label = when (item) {
        ControllerTestModel.LEFT_STICK -> stringResource(R.string.xd_ct_left)
        ControllerTestModel.RIGHT_STICK -> stringResource(R.string.xd_ct_right)
        else -> index?.let { buttonLabel(GameButtons.ALL[it]) } ?: item
    }
    XdChip(if (seen && !pressed) "✓ $label" else label, pressed || seen, {})
}

/** A stick's position in a square, with its inner and outer dead zones drawn as rings. */
@Composable
internal fun Stick(x: Float, y: Float, innerDz: Float, outerDz: Float, label: String) {
    val colors = Xd.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Canvas(Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)).background(colors.s2)) {
            val r = size.minDimension / 2f
            val c = Offset(size.width / 2f, size.height / 2f)
            drawCircle(colors.fg3, r * (1f - outerDz), c, style = Stroke(1.dp.toPx()))
            if (innerDz > 0f) drawCircle(colors.fg3.copy(alpha = 0.4f), r * innerDz, c)
            drawCircle(colors.acc, 5.dp.toPx(), Offset(c.x + x.coerceIn(-1f, 1f) * r, c.y + y.coerceIn(-1f, 1f) * r))
        }
        Text(label, color = colors.fg2, style = XdText.small)
    }
}

/** A trigger's pull as a bar. */
@Composable
internal fun Trigger(label: String, value: Float) {
    val colors = Xd.colors
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = colors.fg2, style = XdText.labelSm, modifier = Modifier.width(28.dp))
        Box(Modifier.width(160.dp).height(10.dp).clip(RoundedCornerShape(5.dp)).background(colors.s2)) {
            Box(Modifier.fillMaxHeight().fillMaxWidth(value.coerceIn(0f, 1f)).background(colors.acc))
        }
        Text(n2(value), color = colors.fg, style = XdText.mono)
    }
}

/** The outer dead zone of one stick, in steps of 1 % up to 30 %. */
@Composable
internal fun OuterDeadZoneRow(label: String, value: Float, onChange: (Float) -> Unit) {
    val pct = (value * 100).roundToInt()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Xd.colors.fg, style = XdText.body, modifier = Modifier.weight(1f))
        XdStepper("$pct%", { onChange(((pct - 1).coerceAtLeast(0)) / 100f) }, { onChange(((pct + 1).coerceAtMost(30)) / 100f) },
            decEnabled = pct > 0, incEnabled = pct < 30)
    }
}

@Composable
internal fun eventText(event: ControllerTestModel.Event): String = stringResource(
    when (event.kind) {
        ControllerTestModel.Event.Kind.CONNECTED -> R.string.ct_event_connected
        ControllerTestModel.Event.Kind.DISCONNECTED -> R.string.ct_event_disconnected
        ControllerTestModel.Event.Kind.RECONNECTED -> R.string.ct_event_reconnected
    },
    event.name,
)

/** Two decimals, with a dot whatever the locale. */
internal fun n2(v: Float): String = String.format(Locale.ROOT, "%.2f", v)

/** What the game gets from an axis at [v]: zero inside [inner], full past 1 - [outer], linear between. */
internal fun gets(v: Float, inner: Float, outer: Float): Float {
    val a = abs(v)
    val top = 1f - outer
    if (a <= inner || top <= inner) return if (a > inner) sign(v) else 0f
    return sign(v) * ((a - inner) / (top - inner)).coerceAtMost(1f)
}

/** Describes [deviceId] to the model when it is a controller and listens to its gyro (API 31+). */
internal fun add(
    model: ControllerTestModel,
    context: Context,
    gyroListeners: HashMap<Int, Pair<SensorManager, SensorEventListener>>,
    gyro: SnapshotStateMap<Int, FloatArray>,
    devices: MutableState<List<TestedDevice>>,
    events: MutableState<List<ControllerTestModel.Event>>,
    deviceId: Int,
) {
    val device = InputDevice.getDevice(deviceId) ?: return
    if (!fenlefen.compose.ui.design.Gamepads.isController(device)) return
    val tested = InputDevices.describe(context, device)
    model.connected(tested)
    if (tested.hasGyro && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && deviceId !in gyroListeners) {
        runCatching {
            val manager = device.sensorManager
            val sensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) ?: return@runCatching
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) { gyro[deviceId] = event.values.copyOf() }
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
            gyroListeners[deviceId] = manager to listener
        }
    }
    publish(model, devices, events)
}

internal fun publish(
    model: ControllerTestModel,
    devices: MutableState<List<TestedDevice>>,
    events: MutableState<List<ControllerTestModel.Event>>,
) {
    devices.value = model.devices
    events.value = model.events
}
