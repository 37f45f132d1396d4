/*
 * Lays out the community actions inside a flow row: a filled search button, an outlined share
 * button and, while a request is in progress, a small spinner. The single busy flag drives all
 * three, so both buttons are disabled exactly while the spinner shows.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fenlefen.compose.settings.GameSettingsViewModel

@Composable
internal fun FlowRowScope.CommunityActionRow(
    onSearch: () -> Unit,
    state: GameSettingsViewModel.CommunityState,
    onShare: () -> Unit,
) {
    // Disabled while busy, so a second search cannot be started from here mid-request.
    Button(
        onClick = onSearch,
        enabled = !state.busy
    ) {
        CommunityFetchButtonLabel(state = state)
    }
    OutlinedButton(
        onClick = onShare,
        enabled = !state.busy
    ) {
        communityShareButtonLabel()
    }
    if (state.busy) {
        // Kept at 24dp and centred vertically so it sits in line with the buttons.
        CircularProgressIndicator(
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.CenterVertically),
            strokeWidth = 2.dp
        )
    }
}
