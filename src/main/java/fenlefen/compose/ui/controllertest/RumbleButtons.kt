/*
 * Draws the rumble controls for one tested device inside a flow row. The first button shows and
 * cycles the device's own intensity setting, which is stored through PadRumbleState under the
 * device descriptor. A null setting stands for the default and is labelled with the default
 * string. The second button appears only for a connected device and fires a test vibration at the
 * effective intensity, which may differ from the device's own setting.
 */
package fenlefen.compose.ui.controllertest

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.controls.InputDevices
import fenlefen.compose.ui.controls.PadRumbleState
import fenlefen.compose.ui.controls.rumbleLabel
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

/** [highlight] is the intensity the device plays at: its own, else the default (null = none known). */
@Suppress("UnusedReceiverParameter")
@Composable
internal fun FlowRowScope.RumbleChannelRows(
    own: RumbleIntensity?,
    rumble: PadRumbleState,
    device: TestedDevice,
    context: Context,
    highlight: RumbleIntensity?,
    usingOsFallback: Boolean,
) {
    val effective = highlight ?: RumbleIntensity.OFF
    // A null own setting falls back to the localized default label, which is then formatted
    // into the button text.
    val ownLabel = own?.rumbleLabel() ?: stringResource(R.string.ct_rumble_default)
    val buttonLabel = stringResource(R.string.ct_game_rumble, ownLabel)
    // Cycles the per-device intensity: default -> OFF -> ... -> HIGH -> default
    val cycleOnClick =
        remember(rumble, device, own) {
            {
                // Worked cases: null becomes OFF, HIGH becomes null and so clears the
                // per-device setting, and any other value steps to own.next().
                rumble.set(device.descriptor, if (own == null) RumbleIntensity.OFF else if (own == RumbleIntensity.HIGH) null else own.next())
            }
        }
    XdButton(buttonLabel, onClick = cycleOnClick, size = XdButtonSize.SM)
    // The test button is left out for a disconnected device, so vibrate is only ever called
    // for one that is connected.
    if (device.connected) {
        val desc = stringResource(R.string.ct_vibrate)
        val testOnClick =
            remember(context, device, effective, usingOsFallback) {
                { InputDevices.vibrate(context, device.id, effective, usingOsFallback) }
            }
        // The button is enabled whenever the effective intensity is anything other than OFF.
        XdButton(
            label = desc,
            onClick = testOnClick,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            icon = XdIcons.vibrate,
            enabled = effective != RumbleIntensity.OFF,
        )
    }
}
