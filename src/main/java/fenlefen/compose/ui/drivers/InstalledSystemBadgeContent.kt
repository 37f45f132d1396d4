/*
 * Shows the accent "in use" badge on the bundled system driver row only while no custom driver
 * path is current.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge

/** Badge body for the bundled system driver row (shown only when no custom driver is current). */
internal class InstalledSystemBadgeContent(private val current: String) {

    @Composable
    fun RowScope.Content() {
        // A blank current path stands for the bundled driver being active.
        if (current.isBlank()) {
            XdBadge(text = stringResource(R.string.xd_drv_in_use), tone = BadgeTone.ACCENT)
        }
    }
}
