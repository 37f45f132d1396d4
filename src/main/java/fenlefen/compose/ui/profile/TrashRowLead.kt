/*
 * Shows a 34 dp avatar for a trashed profile, built from its xuid and gamertag.
 */
package fenlefen.compose.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fenlefen.compose.saves.TrashedProfile

@Composable
internal fun TrashRowLead(
    profile: TrashedProfile,
) {
    ProfileAvatar(profile.xuid, profile.gamertag.orEmpty(), false, 34.dp)
}
