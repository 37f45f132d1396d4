/*
 * Builds the per-row install button for one found package, choosing its label and style from the
 * installed flag and reporting clicks through onInstall with that same package.
 */
package fenlefen.compose.ui.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

/**
 * Trailing action of an install-list row. Packages not yet installed get a
 * secondary install button; installed ones get a ghost button to install
 * them again.
 */
internal class InstallPackageButton(
    private val f: FoundPackage,
    private val installing: Boolean,
    private val onInstall: (FoundPackage) -> Unit,
) {
    @Composable
    fun RowAction() {
        // Label and kind switch together on f.installed, while both button states call the same
        // onInstall callback with f.
        XdButton(
            stringResource(
                if (f.installed) R.string.xd_cm_install_again else R.string.xd_cm_install,
            ),
            { onInstall(f) },
            kind = if (f.installed) XdButtonKind.GHOST else XdButtonKind.SECONDARY,
            size = XdButtonSize.SM,
            // Disabled while an install is running.
            enabled = !installing,
        )
    }
}
