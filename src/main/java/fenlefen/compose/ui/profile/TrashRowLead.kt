/*
 * Shows a 34 dp avatar for a trashed profile, built from its xuid alone.
 */
package fenlefen.compose.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fenlefen.compose.saves.TrashedProfile

@Composable
internal fun TrashRowLead(
    profile: TrashedProfile,
) {
    ProfileAvatar(profile.xuid, "", false, 34.dp)
}
