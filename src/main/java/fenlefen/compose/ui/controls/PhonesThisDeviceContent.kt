/*
 * Lays out the body for using this phone as a controller: a short secondary-colour explanation,
 * followed by a primary button that opens the phone controller through links.onPhone.
 */
package fenlefen.compose.ui.controls

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

@Composable
internal fun ColumnScope.PhonesThisDeviceContent(
    colors: XdColors,
    links: ControlsLinks,
) {
    Text(stringResource(R.string.xd_ph_this_text), style = XdText.bodySm, color = colors.fg2)
    // This is the only action in the block. It uses PRIMARY, while the pad card's buttons use
    // GHOST.
    XdButton(stringResource(R.string.lib_menu_phone_controller), links.onPhone, kind = XdButtonKind.PRIMARY, size = XdButtonSize.SM)
}
