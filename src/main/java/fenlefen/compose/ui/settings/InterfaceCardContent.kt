/*
 * Wraps the interface options in an XdCard with the monitor icon and a localized title. It hands
 * the SettingsPanelState through to InterfaceLevelContent, which renders the card's body.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

/** The summary's interface `XdCard`. */
@Composable
internal fun InterfaceCardContent(panelLevel: SettingsPanelState) {
    XdCard(
        title = stringResource(R.string.xd_set_interface),
        icon = XdIcons.monitor,
    ) { InterfaceLevelContent(panelLevel) }
}
