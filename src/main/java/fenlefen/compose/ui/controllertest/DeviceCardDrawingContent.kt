/*
 * Renders the live card for one tested controller: a column holding a controller drawing above a
 * flowing row of readings. Four lookup lambdas translate the drawing's integer keys into labels,
 * button states, stick offsets and trigger values, all read from the same TestedDevice. The three
 * device-reading lambdas are remembered against the device, so a new device instance rebuilds them
 * while the label lookup stays fixed.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.keymap.ButtonState
import fenlefen.compose.ui.keymap.ControllerDrawing

/**
 * Drawing content for the live [fenlefen.compose.ui.keymap.ControllerDrawing]; [readings] (the
 * device's DeviceReadings, which the screen fills with its settings) flow below it.
 */
@Composable
internal fun DeviceCardDrawingContent(device: TestedDevice, readings: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Remembered with no keys because it reads only CHECK_OF and never the device; it uses
        // the same lookup as stateOf, so a key's label and its state refer to the same check.
        val resolveLabel = remember { { key: Int -> CHECK_OF.getValue(key) } }
        val stateOf =
            remember(device) {
                { key: Int ->
                    val check = CHECK_OF.getValue(key)
                    // Pressed is tested before seen, so a check that is in both sets shows as
                    // PRESSED, and one in neither shows as USUAL.
                    when {
                        check in device.pressed -> ButtonState.PRESSED
                        check in device.seen -> ButtonState.SEEN
                        else -> ButtonState.USUAL
                    }
                }
            }
        // 12 selects the left stick, anything else the right one
        val axisOf =
            remember(device) {
                { side: Int -> if (side == 12) Offset(device.axes.lx, device.axes.ly) else Offset(device.axes.rx, device.axes.ry) }
            }
        // 14 selects the left trigger, anything else the right one
        val triggerOf =
            remember(device) {
                { key: Int -> if (key == 14) device.axes.lt else device.axes.rt }
            }
        // Width is capped at 480 dp; the stick and trigger lambdas are passed by name, after
        // the positional arguments.
        ControllerDrawing(
            DeviceCardLabel,
            resolveLabel,
            stateOf,
            null,
            Modifier.widthIn(max = 480.dp),
            axisOffset = axisOf,
            triggerValue = triggerOf,
        )
        // Readings for the same device wrap onto new lines with 6 dp gaps in both directions.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) { readings() }
    }
}
