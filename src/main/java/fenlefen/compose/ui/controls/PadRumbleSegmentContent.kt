/*
 * Renders a segmented picker for one pad's rumble intensity. The first item stands for "use the
 * default", and the remaining items are every RumbleIntensity value. Picking an item stores the
 * choice in PadRumbleState and then shows a toast.
 */
package fenlefen.compose.ui.controls

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.gamepad.TestedDevice
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdToastState

/** Per-pad rumble intensity segmented picker. */
@Composable
internal fun PadRumbleSegmentContent(
    defaultIntensity: RumbleIntensity,
    own: RumbleIntensity?,
    rumble: PadRumbleState,
    pad: TestedDevice,
    toast: XdToastState,
    context: Context,
) {
    // The null key stands for "no override" and carries the default intensity in its label. The
    // cast to RumbleIntensity? lets the enum pairs join a list typed with a nullable key.
    val items = listOf<Pair<RumbleIntensity?, String>>(
        null to stringResource(
            R.string.xd_pad_rumble_default,
            rumbleLabel(defaultIntensity),
        ),
    ) + RumbleIntensity.entries.map { it as RumbleIntensity? to rumbleLabel(it) }
    // Passing own as selected makes null highlight the default item. Inside the callback,
    // context.getString is used because stringResource can only be called from a composable.
    // On a narrow card the row scrolls, so every choice stays reachable.
    XdSegmented(
        options = items,
        value = own,
        onChange = { choice ->
            rumble.set(pad.descriptor, choice)
            val label = choice?.let { rumbleText(context, it) }
                ?: context.getString(R.string.ct_rumble_default)
            toast.show(context.getString(R.string.xd_pad_rumble_set, pad.name, label))
        },
        Modifier.horizontalScroll(rememberScrollState()),
    )
}
