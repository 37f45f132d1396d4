/*
 * Draws one search-result cell from its index. It looks up the game at items[index], gets its
 * cover art from artOf, shows that art with a favorite flag taken from data, and puts the name
 * underneath.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

// Grid cell for one search result: the cover with the game's name below it; tapping the cell picks the game.
class SearchSheetItemContent(private val items: List<Game>, private val artOf: (Game) -> CoverArt, private val onPick: (Game) -> Unit, private val data: LibraryData) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    val g: Game = items.get(index)
    // artOf runs again each time the cell recomposes, and its model and smart fields feed
    // GameCover.
    val art: CoverArt = artOf(g)
    Column(
      modifier = Modifier
        .clip(RoundedCornerShape(8.dp))
        .clickable { onPick(g) },
      verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
      // Favorite state comes from data on each composition, not from the Game itself.
      GameCover(art.model, g.name, art.smart, favorite = data.favorite(g))
      // Long names wrap to at most two lines and then end with an ellipsis.
      Text(g.name, color = Xd.colors.fg, style = XdText.tiny.copy(fontSize = 11.5.sp), maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
  }
}
