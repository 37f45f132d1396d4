/*
 * Puts a small Open button in a row that first closes the saves sheet, then opens the saves of one
 * title through the links callbacks.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.saves.TitleUsage
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize

@Composable
internal fun RowScope.OpenSavesButton(
    links: ProfilesLinks,
    usage: TitleUsage,
    onNavigate: () -> Unit,
) {
    val text = stringResource(R.string.xd_open)
    // Close the saves sheet, then open the saves of this title.
    val onOpenSaves = remember(links, usage) {
        {
            onNavigate()
            // The lambda is remembered on links and usage, so the same callback is kept across
            // recompositions until either of them changes.
            links.onSaves(usage.titleId)
        }
    }
    XdButton(text, onOpenSaves, size = XdButtonSize.SM)
}

/** The row action of one title in the saves sheet. */
internal fun gameRowActions(
    links: ProfilesLinks,
    usage: TitleUsage,
    onNavigate: () -> Unit,
): @Composable RowScope.() -> Unit = { OpenSavesButton(links, usage, onNavigate) }
