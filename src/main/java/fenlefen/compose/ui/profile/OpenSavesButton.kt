/*
 * Puts a small Open button in a row that clears the profile picked for saves, then opens the saves
 * of one title through the links callbacks.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
    savesOf: MutableState<ProfileManagerViewModel.ProfileEntry?>,
) {
    val text = stringResource(R.string.xd_open)
    // Clear the saves selection, then open the saves of this title.
    val onOpenSaves = remember(links, usage) {
        {
            savesOf.value = null
            // The lambda is remembered on links and usage, so the same callback is kept across
            // recompositions until either of them changes.
            links.onSaves(usage.titleId)
        }
    }
    XdButton(text, onOpenSaves, size = XdButtonSize.SM)
}
