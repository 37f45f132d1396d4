/*
 * Shows only the small ghost Keymap button inside a row, and sends its click to links.onKeymap,
 * the same action the pad card uses for its keymap button.
 */
package fenlefen.compose.ui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdButton

@Composable
internal fun RowScope.PadsKeymapButtonContent(
    links: ControlsLinks,
) {
    XdButton(stringResource(R.string.xd_pad_keymap), links.onKeymap, kind = XdButtonKind.GHOST, size = XdButtonSize.SM)
}
