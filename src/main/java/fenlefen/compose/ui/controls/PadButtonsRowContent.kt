/*
 * Lays out one pad's action buttons inside a flow row. Test and Keymap always appear and forward
 * straight to the callbacks in ControlsLinks. A Vibrate button is added only when the pad reports
 * it can vibrate or the system fallback is in use. The effective intensity both enables that
 * button and is passed on to InputDevices.vibrate.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

/** Per-pad button row: Test, Keymap, (Vibrate when supported or the system fallback applies). */
@Composable
internal fun FlowRowScope.PadButtonsRowContent(
    links: ControlsLinks,
    pad: TestedDevice,
    usesSystemFallback: Boolean,
    context: Context,
    effective: RumbleIntensity?,
) {
    XdButton(
        label = stringResource(R.string.xd_pad_test),
        onClick = links.onTest,
        size = XdButtonSize.SM,
        icon = XdIcons.gamepad,
    )
    XdButton(
        label = stringResource(R.string.xd_pad_keymap),
        onClick = links.onKeymap,
        kind = XdButtonKind.SECONDARY,
        size = XdButtonSize.SM,
        icon = XdIcons.keyboard,
    )
    // Either condition is enough, so a pad without its own vibrator still gets the button when
    // usesSystemFallback is true.
    if (pad.canVibrate || usesSystemFallback) {
        // enabled is false only for OFF. A null effective intensity leaves the button enabled and
        // plays nothing.
        XdButton(
            label = stringResource(R.string.ct_vibrate),
            onClick = {
                InputDevices.vibrate(context, pad.id, effective ?: RumbleIntensity.OFF, usesSystemFallback)
            },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            icon = XdIcons.vibrate,
            enabled = effective != RumbleIntensity.OFF,
        )
    }
}
