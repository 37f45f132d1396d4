/*
 * Holds the links and, when invoked inside a row, draws a small GHOST button with the shared open
 * label whose tap calls the controller test callback.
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
 * The "open" control for the controller test row, a small GHOST button routed to
 * [SettingsLinks.onControllerTest].
 */
internal class DiagnosticsControllerTestButton(private val links: SettingsLinks) {
    @Composable
    operator fun RowScope.invoke() {
        // The label is the same open string used by the other diagnostics rows, so only the
        // callback tells these buttons apart.
        XdButton(
            label = stringResource(R.string.xd_data_open),
            onClick = links.onControllerTest,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
