/*
 * Offers a small "Use" button on the bundled system driver row, which switches back to the bundled
 * driver through DriversState.select.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

/** "Use" button body for the bundled system driver row. */
internal class InstalledUseButtonContent(
    private val current: String,
    private val state: DriversState,
) {
    @Composable
    fun RowScope.Content() {
        // This is the reverse of the system badge condition: the button appears only while a
        // custom path is current, so exactly one of the two shows.
        if (current.isNotBlank()) {
            XdButton(
                label = stringResource(R.string.drv_use),
                size = XdButtonSize.SM,
                onClick = { state.select("", current) }, // blank path = bundled driver
            )
        }
    }
}
