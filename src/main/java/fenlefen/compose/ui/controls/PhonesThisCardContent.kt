/*
 * Wraps the this-phone content in a full-width XdCard with a title and a phone header icon. The
 * card body comes from PhonesThisDeviceContent, which receives the same colors and links.
 */
package fenlefen.compose.ui.controls

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons

// "This phone" as an XdCard with its own header and icon.
@Composable
internal fun ColumnScope.PhonesThisCardContent(
    colors: XdColors,
    links: ControlsLinks,
) {
    XdCard(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(R.string.xd_ph_this),
        icon = XdIcons.phone,
    ) {
        // The card's body lambda runs in a column scope, which PhonesThisDeviceContent needs as
        // its receiver.
        PhonesThisDeviceContent(colors, links)
    }
}
