/*
 * A small cover of a game for the settings lists: its art, or the cover's own name fallback.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fenlefen.compose.ui.design.GameCover

@Composable
fun GameThumb(art: Any?, name: String) {
    GameCover(art = art, name = name, smart = false, modifier = Modifier.size(width = 30.dp, height = 42.dp), radius = 4.dp)
}
