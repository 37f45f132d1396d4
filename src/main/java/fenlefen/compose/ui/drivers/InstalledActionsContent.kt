/*
 * Fills an installed-driver row's action slot with Use and Remove buttons, and hides both on the
 * row whose path is current. Use goes through state.probeAndSelect with the row's path and the
 * current path, while Remove passes the package to the caller's onRemove.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.driver.InstalledDriverPackage
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

/** Action buttons (Use / Remove) for an installed driver row that is not currently in use. */
internal class InstalledActionsContent(
    private val inUse: Boolean,
    private val state: DriversState,
    private val path: String,
    private val current: String,
    private val onRemove: (InstalledDriverPackage) -> Unit,
    private val d: InstalledDriverPackage,
) {
    @Composable
    fun RowScope.Content() {
        // The in-use row gets no actions, so from this row the active driver can be neither
        // reselected nor removed.
        if (!inUse) {
            // Unlike the bundled row, which calls select directly, this calls probeAndSelect and
            // passes the previously current path along.
            XdButton(
                label = stringResource(R.string.drv_use),
                size = XdButtonSize.SM,
                onClick = { state.probeAndSelect(path, current) },
            )
            // Removal is only delegated here; this class does not change any state itself.
            XdButton(
                label = stringResource(R.string.common_remove),
                kind = XdButtonKind.GHOST,
                size = XdButtonSize.SM,
                onClick = { onRemove(d) },
            )
        }
    }
}
