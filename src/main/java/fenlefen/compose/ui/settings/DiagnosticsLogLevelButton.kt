/*
 * Takes a plain callback rather than the links, then draws a small GHOST button with the shared
 * open label that calls it when tapped.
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
 * The "open" control for the log-level row, a small GHOST button that calls [onLogLevel].
 */
internal class DiagnosticsLogLevelButton (private val onLogLevel: () -> Unit) {
    @Composable
    operator fun  RowScope.invoke() {
        // The lambda is passed straight through, so the caller decides what a tap does and whether
        // it stays stable across recompositions.
        XdButton(
            label = stringResource(R.string.xd_data_open),
            onClick = onLogLevel,
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
