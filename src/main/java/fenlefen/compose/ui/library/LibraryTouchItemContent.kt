/*
 * Renders one touch-grid cell by index. It looks up the game and marks it as picked only in
 * landscape when its stableId matches the selected game. While the cell is picked, it writes the
 * id into the shared pickedKey and attaches the pickedCover focus requester. It then builds
 * remembered callbacks and passes them to LibraryCard.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fenlefen.compose.data.Game

/**
 * Content of one cell in the touch library grid, filled per index.
 */
internal class LibraryTouchItemContent(
    private val items: List<Game>,
    private val portrait: Boolean,
    private val selected: Game?,
    private val artOf: (Game) -> CoverArt,
    private val density: CoverDensity,
    private val pickedCover: FocusRequester,
    private val data: LibraryData,
    private val onOpen: (Game) -> Unit,
    private val onSelect: (Game) -> Unit,
    private val onFavorite: (Game) -> Unit,
    private val pickedKey: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val game = items[index]
        // A null selection never matches, so nothing is picked when no game is selected.
        val isPicked = !portrait && game.stableId == selected?.stableId
        // Remember which cover is picked while it stays in the grid
        if (isPicked) DisposableEffect(game.stableId) {
            pickedKey.value = game.stableId
            onDispose { pickedKey.value = null }
        }
        val art = artOf(game)
        val small = density == CoverDensity.SMALL
        val cardMod = if (isPicked) Modifier.focusRequester(pickedCover) else Modifier
        // In portrait, a tap opens the game. In landscape, the first tap on game A selects it and
        // a second tap on A opens it.
        val onClick: () -> Unit = remember(portrait, game, selected, onOpen, onSelect) {
            { if (portrait) onOpen(game) else if (game.stableId == selected?.stableId) onOpen(game) else onSelect(game) }
        }
        val onOpenCb: () -> Unit = remember(onOpen, game) { { onOpen(game) } }
        val onSelectCb: () -> Unit = remember(portrait, onSelect, game) { { if (!portrait) onSelect(game) } }
        // The Boolean argument is ignored.
        val onFavCb: (Boolean) -> Unit = remember(onFavorite, game) { { _ -> onFavorite(game) } }
        LibraryCard(game, data, art, isPicked, small, onClick, onOpenCb, onSelectCb, onFavCb, cardMod)
    }
}
