/*
 * Shows the up-vote count of a community config as text, drawn bold when the viewer's own vote is
 * up.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import fenlefen.compose.R
import fenlefen.compose.community.CommunityConfig

@Composable
internal fun RowScope.CommunityHelpedText(
    entry: CommunityConfig,
    myVote: Int?,
) {
    // Only a vote of exactly 1 gives bold; null or any other value stays normal weight.
    Text(
        text = stringResource(R.string.comm_helped, entry.votesUp),
        fontWeight = if (myVote == 1) FontWeight.Bold else FontWeight.Normal
    )
}
