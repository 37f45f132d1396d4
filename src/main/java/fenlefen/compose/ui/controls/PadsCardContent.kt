/*
 * Renders the detail block for one tested gamepad inside a column: a header row with its player
 * slot and name, then a key-value list of its hex IDs and gyro flag, then either a no-motor note
 * or the rumble control, and last a wrapping row of action buttons. Rumble state is kept in
 * PadRumbleState and keyed by the pad's descriptor. This code reads the pad's own intensity with
 * own and sends every change through setUniform, falling back to defaultIntensity when the pad has
 * none. Navigation leaves through ControlsLinks.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdToastState

// The selected pad: slot and name, identity (vendor/product + feeding sources), gyro, the Rumble
// OptionRow (or a "no motor" note) and the pad's action buttons.
@Composable
internal fun ColumnScope.PadsCardContent(
    pad: TestedDevice,
    rumble: PadRumbleState,
    defaultIntensity: RumbleIntensity,
    usesSystemFallback: Boolean,
    colors: XdColors,
    slot: Int?,
    toast: XdToastState,
    context: Context,
    links: ControlsLinks,
) {
    // The name text takes the leftover width through weight, so a long name is cut with an
    // ellipsis instead of pushing the icon and slot label aside.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Icon(XdIcons.gamepad, null, modifier = Modifier.size(18.dp), tint = colors.fg3)
        // slot is zero-based, so slot 0 shows as P1. A pad with no slot shows a dash.
        Text(
            if (slot == null) "—" else "P${slot + 1}", style = XdText.monoNum, color = colors.acc,
        )
        Text(
            pad.name, style = XdText.label, color = colors.fg, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
        )
    }
    // %04X pads each ID to four upper-case hex digits, so a vendor of 0x45E reads 045E. The pad's
    // sources follow, separated by commas.
    XdKv(
        listOf(
            stringResource(R.string.xd_pad_id) to
                "%04X:%04X · %s".format(pad.vendor, pad.product, pad.sources.joinToString(", ")),
            stringResource(R.string.xd_pad_gyro) to
                stringResource(if (pad.hasGyro) R.string.xd_pad_gyro_yes else R.string.xd_pad_gyro_no),
        ),
    )

    // A null here means the pad has no intensity of its own, and the controls below fall back to
    // defaultIntensity.
    val owned = rumble.own(pad.descriptor)
    val effectiveOwn = owned ?: defaultIntensity
    when {
        // A pad that can neither vibrate on its own nor via the system engine gets no rumble
        // row, just the "no motor" note.
        !pad.canVibrate && !usesSystemFallback -> XdNote(stringResource(R.string.ct_no_motor))
        else -> {
            // The system-engine fallback is flagged by a note above the Rumble row.
            if (usesSystemFallback) {
                XdNote(
                    stringResource(R.string.ct_system_motor_fallback),
                    tone = NoteTone.INFO,
                    icon = XdIcons.info,
                )
            }
            // The bar always gets the default as value, while custom carries the pad's own
            // intensity if it has one. custom100 turns the current level into a whole percent:
            // 0.75 becomes 75, and onLevelCommit divides by 100, so 75 is stored back as 0.75.
            // onCustomEnter calls own again when it runs, rather than using the owned value read
            // during composition, and stores that level or the default, so custom mode starts from
            // a concrete value. onCustomClear passes null.
            OptionRow(
                label = stringResource(R.string.xd_pad_rumble),
                sublabel = null,
                stacked = true,
                trailing = {
                    IntegratedRumbleBar(
                        label = stringResource(R.string.ct_motor_strength),
                        value = defaultIntensity,
                        custom = owned,
                        custom100 = ((owned ?: defaultIntensity) * 100).toIntCompat(),
                        onPreset = { intensity -> rumble.setUniform(pad.descriptor, intensity) },
                        onCustomEnter = {
                            rumble.setUniform(pad.descriptor, rumble.own(pad.descriptor) ?: defaultIntensity)
                        },
                        onLevelCommit = { level, testing ->
                            rumble.setUniform(pad.descriptor, level.toFloat() / 100f)
                            // Only a settled release shows a toast, not every drag tick.
                            if (!testing) toast.show(context.getString(R.string.ct_motor_left_hint))
                        },
                        onCustomClear = { rumble.setUniform(pad.descriptor, null) },
                        onTest = { rumble.test(pad.descriptor) },
                    )
                },
            )
        }
    }
    // FlowRow moves buttons onto a new line when the card is too narrow, with 8 dp gaps in both
    // directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keymap is the only active action here. It hands off to links.onKeymap.
        XdButton(
            stringResource(R.string.xd_pad_keymap),
            links.onKeymap,
            kind = XdButtonKind.GHOST, size = XdButtonSize.SM,
        )
        // Features that are not built yet show as disabled buttons.
        XdButton(
            stringResource(R.string.xd_pad_macros), {},
            kind = XdButtonKind.GHOST, size = XdButtonSize.SM, enabled = false,
        )
        // Disabled buttons get an empty click lambda because they cannot be pressed.
        XdButton(
            stringResource(R.string.xd_pad_remote), {},
            kind = XdButtonKind.GHOST, size = XdButtonSize.SM, enabled = false,
        )
    }
}
