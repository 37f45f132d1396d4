/*
 * Adds two children to a column: a muted note in the note style and fg3 colour, then a small open
 * button with the folder icon that calls the links' game-folders callback.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText

/**
 * A note followed by a small button with the folder icon that opens the game folders.
 */
internal class SettingsFolderSection (private val links: SettingsLinks) {
    /**
     * As a ColumnScope extension, this can only be invoked inside a Column, which stacks the note
     * above the button.
     */
    @Composable
    operator fun  ColumnScope.invoke() {
        Text(
            text = stringResource(R.string.xd_fd_settings_note),
            style = XdText.note,
            color = Xd.colors.fg3,
        )
        // No kind is passed, so the button takes XdButton's default kind, and the tap goes
        // straight to onGameFolders.
        XdButton(
            label = stringResource(R.string.xd_data_open),
            onClick = links.onGameFolders,
            size = XdButtonSize.SM,
            icon = XdIcons.folder,
        )
    }
}
