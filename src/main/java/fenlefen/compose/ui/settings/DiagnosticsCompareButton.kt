/*
 * Holds the links and, when invoked as a RowScope extension, draws a small GHOST button with the
 * shared open label; a tap calls the links' compare callback directly.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

/**
 * The "open" control for the Compare row, a small GHOST button routed to
 * [SettingsLinks.onCompare].
 */
internal class DiagnosticsCompareButton (private val links: SettingsLinks) {
    @Composable
    operator fun  RowScope.invoke() {
        // The callback is handed over as is, not wrapped, so the target follows whichever links
        // object this class was built with.
        XdButton(
            label = stringResource(R.string.xd_data_open),
            onClick = links.onCompare,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
