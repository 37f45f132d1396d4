/*
 * Holds the links and, when invoked inside a row, draws a small open button whose click goes
 * straight to the diagnostics callback.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

/**
 * The "open" button of the diagnostics row, routed to [SettingsLinks.onDiagnostics].
 */
internal class DiagnosticsOpenButton(private val links: SettingsLinks) {
    @Composable
    operator fun RowScope.invoke() {
        // No kind is passed, so this button takes whatever default kind XdButton declares, unlike
        // the GHOST buttons of the other rows.
        XdButton(
            label = stringResource(R.string.xd_data_open),
            onClick = links.onDiagnostics,
            size = XdButtonSize.SM,
        )
    }
}
