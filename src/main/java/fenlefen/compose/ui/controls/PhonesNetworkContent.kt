/*
 * Shows where other phones can join from: an explanatory line, then a single key-value row
 * describing the network. The row's text depends on whether an address is known.
 */
package fenlefen.compose.ui.controls

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdText

@Composable
internal fun ColumnScope.PhonesNetworkContent(
    colors: XdColors,
    address: String?,
) {
    Text(stringResource(R.string.xd_ph_here_text), style = XdText.bodySm, color = colors.fg2)
    // A non-null address is formatted into the Wi-Fi string. A null address shows the
    // other-network text instead.
    XdKv(listOf(stringResource(R.string.xd_ph_network) to
        (address?.let { stringResource(R.string.xd_ph_net_wifi, it) } ?: stringResource(R.string.xd_ph_net_other))))
}
