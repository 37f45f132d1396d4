/*
 * Stand-in for ui.profile.ProfileAvatar (ui/profile/ProfilesScreen.kt), same signature and drawing,
 * still used by FirstRunAssistant.kt. Once that file imports `fenlefen.compose.ui.profile.ProfileAvatar`,
 * delete this file.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.ui.design.XdText

@Composable
internal fun ProfileAvatar(
    xuid: String,
    gamertag: String,
    hasTile: Boolean,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // A saved tile is loaded from its path and cropped to a circle. Without one, a coloured
    // initial is drawn instead.
    if (hasTile) {
        AsyncImage(
            model = ProfilePaths.tile64Path(xuid),
            contentDescription = null,
            modifier = modifier
                .size(size)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // Fallback: a colour picked from the xuid with the gamertag's initial.
        val hues = listOf(
            Color(0xFF2E6B3A), Color(0xFF6B3F9E), Color(0xFF9A5A16),
            Color(0xFF1C7C86), Color(0xFF8A2F3C), Color(0xFF3F5BA8),
        )
        // floorMod keeps the index within 0 to 5 even for negative hash codes; for example, a hash
        // of -1 picks index 5. The same xuid always gets the same colour.
        val color = hues[Math.floorMod(xuid.hashCode(), hues.size)]
        Box(
            modifier = modifier
                .size(size)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center,
        ) {
            // An empty gamertag shows "?". The font is 42% of the avatar size, so a 40 dp avatar
            // gets 16.8 sp.
            Text(
                text = gamertag.firstOrNull()?.toString()?.uppercase() ?: "?",
                color = Color.White,
                style = XdText.h2.copy(fontSize = (size.value * 0.42f).sp),
            )
        }
    }
}
