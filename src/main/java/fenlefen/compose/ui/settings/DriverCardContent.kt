/*
 * Builds the driver XdCard with the chip icon and a localized title. Its four dependencies pass
 * unchanged to DriverCardBody, which draws the card's contents.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdIcons

/** The summary's driver `XdCard`. */
@Composable
internal fun DriverCardContent(
    links: SettingsLinks,
    context: Context,
    editing: SettingsEditing,
    lastDriver: MutableState<String?>,
) {
    XdCard(
        title = stringResource(R.string.xd_set_driver),
        icon = XdIcons.chip,
    ) { DriverCardBody(links, context, editing, lastDriver) }
}
