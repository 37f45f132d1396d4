/*
 * Builds the options from RumbleIntensity.entries in declaration order, pairing each entry with
 * its label, and marks the current intensity as selected. A choice goes to onIntensity unchanged,
 * and the picker shows it only after the caller passes it back as intensity.
 */
package fenlefen.compose.ui.companion

import androidx.compose.runtime.Composable
import fenlefen.compose.gamepad.RumbleIntensity
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.controls.rumbleLabel

// The rumble-intensity segmented picker, one option per `RumbleIntensity` entry,
// labelled with `rumbleLabel`.
internal class PhoneControllerIntensityContent(
    private val intensity: RumbleIntensity,
    private val onIntensity: (RumbleIntensity) -> Unit,
    private val connecting: Boolean,
) {
    @Composable
    operator fun invoke() {
        XdSegmented(
            options = RumbleIntensity.entries.map { it to rumbleLabel(it) },
            value = intensity,
            onChange = onIntensity,
            enabled = !connecting,
        )
    }
}
