/*
 * Renders the live readings panel for one tested controller: both sticks side by side with a text
 * readout, the two triggers, an optional editable dead-zone core block, the outer dead-zone
 * controls, a gyro line and the rumble section. All state arrives through parameters and nothing
 * is stored here. Outer dead-zone edits go back up through onOuterDeadzoneChange, so the caller
 * must save them and recompose with new options before the sliders and stick readouts move. The
 * rumble section first decides whether the system fallback is in use, then picks which intensity
 * to highlight.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fenlefen.compose.R
import fenlefen.compose.gamepad.ControlOptions
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.gamepad.usesSystemRumbleFallback
import fenlefen.compose.settings.Setting
import fenlefen.compose.ui.controls.PadRumbleState
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.settings.GlobalSettingsEditing

/**
 * The nullable parameters each switch off part of the panel: a null editing, left or right hides
 * the dead-zone core block, a null gyro shows the waiting text, and slot is only passed on to the
 * fallback decision.
 */
@Composable
internal fun DeviceReadings(
    device: TestedDevice,
    editing: GlobalSettingsEditing?,
    left: Setting?,
    right: Setting?,
    colors: XdColors,
    gyro: FloatArray?,
    options: ControlOptions,
    slot: Int?,
    rumble: PadRumbleState,
    default: RumbleIntensity?,
    dzLeft: Float,
    dzRight: Float,
    onOuterDeadzoneChange: (left: Boolean, value: Float) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Each stick takes its inner dead zone from dzLeft or dzRight but its outer dead zone
            // from options, so the two limits come from different sources.
            Stick(device.axes.lx, device.axes.ly, dzLeft, options.leftStickOuterDeadzone, stringResource(R.string.xd_ct_left))
            Stick(device.axes.rx, device.axes.ry, dzRight, options.rightStickOuterDeadzone, stringResource(R.string.xd_ct_right))
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.xd_ct_game_gets), color = colors.fg3, style = XdText.small)
                // The left and right lines pass each axis through gets with the same dead-zone pair its Stick
                // uses, so the numbers and the drawing stay in step; each value is formatted by n2
                // and the pair is split by a semicolon.
                Text("${stringResource(R.string.xd_ct_left)} ${n2(gets(device.axes.lx, dzLeft, options.leftStickOuterDeadzone))}; ${n2(gets(device.axes.ly, dzLeft, options.leftStickOuterDeadzone))}",
                    color = colors.fg, style = XdText.mono.copy(fontSize = 12.sp))
                Text("${stringResource(R.string.xd_ct_right)} ${n2(gets(device.axes.rx, dzRight, options.rightStickOuterDeadzone))}; ${n2(gets(device.axes.ry, dzRight, options.rightStickOuterDeadzone))}",
                    color = colors.fg, style = XdText.mono.copy(fontSize = 12.sp))
            }
        }
        // Triggers are shown straight from the raw axes, with no dead zone applied.
        Trigger("LT", device.axes.lt)
        Trigger("RT", device.axes.rt)

        // Editable dead-zone core, shown only while editing and when both the
        // left and right settings are available.
        if (editing != null && left != null && right != null) {
            Column(modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp)).background(colors.s2)
                .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.xd_ct_dz_core), color = colors.fg,
                    style = XdText.labelSm)
                // Both rows share the one editing object, so left and right edits go through the
                // same session.
                DeadZoneRow(stringResource(R.string.xd_ct_left), left, editing)
                DeadZoneRow(stringResource(R.string.xd_ct_right), right, editing)
            }
        }

        // Per-controller outer dead zone: one row per stick plus a hint.
        Column(modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)).background(colors.s2)
            .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.xd_ct_outer_dz), color = colors.fg,
                style = XdText.labelSm)
            // The Boolean tells the caller which stick changed, true for left and false for right;
            // the row itself only reports the new value.
            OuterDeadZoneRow(
                label = stringResource(R.string.xd_ct_left),
                value = options.leftStickOuterDeadzone,
                onChange = { onOuterDeadzoneChange(true, it) },
            )
            OuterDeadZoneRow(
                label = stringResource(R.string.xd_ct_right),
                value = options.rightStickOuterDeadzone,
                onChange = { onOuterDeadzoneChange(false, it) },
            )
            Text(stringResource(R.string.xd_ct_outer_dz_hint), color = colors.fg3,
                style = XdText.small)
        }

        // The three values shown are the first three elements of gyro, so a non-null array must
        // hold at least three values.
        if (device.hasGyro) Text(
            gyro?.let { stringResource(R.string.ct_gyro, it[0], it[1], it[2]) }
                ?: stringResource(R.string.ct_gyro_wait),
            color = colors.fg2, style = XdText.mono.copy(fontSize = 12.sp)
        )
        // A device without its own motor may still rumble through the system fallback.
        val context = LocalContext.current
        // The result depends on the device's own motor, whether a system fallback exists, the
        // per-controller option and a slot that may be null.
        val usingOsFallback = usesSystemRumbleFallback(
            canVibrate = device.canVibrate,
            systemFallbackAvailable = device.systemFallbackAvailable,
            deviceVibratorFallback = options.deviceVibratorFallback,
            slot = slot,
        )
        // A device with neither its own motor nor the fallback gets the no-motor note instead of
        // chips.
        if (device.canVibrate || usingOsFallback) {
            // The controller's own intensity, if any; otherwise the default is highlighted.
            val own = rumble.own(device.descriptor)
            // For example, if rumble holds no intensity for this descriptor, own is null and
            // default is highlighted; if default is null too, highlight is null.
            val highlight = own ?: default
            if (usingOsFallback)
                XdNote(stringResource(R.string.ct_system_motor_fallback), tone = NoteTone.INFO, icon = XdIcons.info)
            // Channel chips wrap to a new line when they exceed the available width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both own and highlight are passed, so the rows still receive the controller's
                // own value, possibly null, when highlight has fallen back to the default.
                RumbleChannelRows(own, rumble, device, context, highlight, usingOsFallback)
            }
        } else XdNote(stringResource(R.string.ct_no_motor))
    }
}
