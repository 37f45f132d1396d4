/*
 * Draws an optional GHOST button in a row that closes the overriding sheet and then opens the
 * per-game settings for the title. It draws nothing unless both the route and a game name exist.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize

/**
 * The per-game settings route out of the sheet: dismisses the sheet and opens this
 * title's settings. Hidden when the host did not wire the route or the title has no
 * known game name.
 */
internal class OverridingSheetSettingsButton (
    private val links: SettingsLinks,
    private val title: String,
    private val onDismiss: () -> Unit) {
    @Composable
    operator fun  RowScope.invoke() {
        // Read into a local so the null check smart-casts it and the click lambda captures this
        // non-null value.
        val gameSettings = links.onGameSettings
        if (gameSettings == null || links.gameName(title) == null) return
        XdButton(
            label = stringResource(R.string.xd_set_overriding_open),
            onClick = remember(onDismiss, links, title) {
                {
                    // The sheet is dismissed first, and only then is this title's settings route
                    // called.
                    onDismiss()
                    gameSettings(title)
                }
            },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
        )
    }
}
