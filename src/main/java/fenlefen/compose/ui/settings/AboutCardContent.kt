/*
 * Builds the about card's single row as a column-scoped composable, pulling the
 * GPU name from the emulator runtime and the about action from the links.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fenlefen.compose.R
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow

/**
 * About card body — app version, GPU device name, and the open-about row.
 *
 * Receives [SettingsLinks] to wire the open-about destination.
 */
@Composable
internal fun ColumnScope.AboutCardContent(links: SettingsLinks) {
    // The version is fixed text appended to the app name; a null GPU name shows as empty, and
    // no divider follows since this is the only row.
    XdListRow(title = "${stringResource(R.string.app_name)} 0.5.0",
        icon = XdIcons.info,
        meta = EmulatorRuntime.gpuDeviceName.orEmpty(),
        divider = false,
        trailing = {
            XdButton(label = stringResource(R.string.xd_set_about_open),
                onClick = links.onAbout,
                size = XdButtonSize.SM)
        })
}
