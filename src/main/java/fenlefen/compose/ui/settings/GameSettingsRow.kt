/*
 * Supplies a row's trailing slot that offers an open button for one game's settings, hidden unless
 * the links can both open settings and name the title.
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
 * Row trailing slot with the open-settings button for [title].
 *
 * The button is shown only when [SettingsLinks.onGameSettings] is non-null
 * and [SettingsLinks.gameName] resolves a non-null display name.
 */
@Composable
internal fun RowScope.GameSettingsRow(links: SettingsLinks, title: String) {
    if (links.onGameSettings != null && links.gameName(title) != null) {
        val s = stringResource(R.string.xd_data_open)
        val size = XdButtonSize.SM
        val kind = XdButtonKind.GHOST
        // The callback is read again at click time with a safe call, so if it is null by then
        // the press does nothing.
        val onOpen: () -> Unit = { links.onGameSettings?.invoke(title) }
        XdButton(label = s, onClick = onOpen, kind = kind, size = size)
    }
}
