/*
 * Picks the search button's label from the community state: a first-search wording before any
 * fetch, a search-again wording afterwards.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.settings.GameSettingsViewModel

@Composable
internal fun RowScope.CommunityFetchButtonLabel(state: GameSettingsViewModel.CommunityState) {
    // A null fetchedAt picks the first-search label; any non-null value picks the search-again
    // label.
    val resId = if (state.fetchedAt == null) {
        R.string.comm_search
    } else {
        R.string.comm_search_again
    }
    Text(text = stringResource(resId))
}
