/*
 * Labels the show-all control with the number of entries currently held in the community state.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.settings.GameSettingsViewModel

@Composable
internal fun RowScope.CommunityShowAllLabel(state: GameSettingsViewModel.CommunityState) {
    // The count is read from entries.size, so an empty list shows zero.
    Text(text = stringResource(R.string.comm_show_all, state.entries.size))
}
