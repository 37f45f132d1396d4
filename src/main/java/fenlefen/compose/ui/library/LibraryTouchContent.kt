/*
 * Chooses between two library layouts from the available size and builds the main pane only once,
 * so both layouts share it. mainContent turns the list, grid, search, sort, filter and selection
 * inputs into a function that takes a Modifier, and each branch passes in its own sizing. The
 * selected game goes to the main pane and, in the row layout, to the detail pane too.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.BBottomBar
import fenlefen.compose.ui.design.BRail
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.part

/** The touch body of the Library. When the space is taller than wide, the main pane is
 *  stacked above the shell's bottom bar ([BBottomBar]); otherwise the shell's rail
 *  ([BRail]), the main pane and a fixed-width detail pane for the selected game sit
 *  side by side in a row. */
@Composable
private fun BoxWithConstraintsScope.LibraryTouchContent(
    notices: @Composable () -> Unit,
    shown: List<Game>,
    density: CoverDensity,
    covers: FocusRequester,
    gridState: LazyGridState,
    selected: Game?,
    artOf: (Game) -> CoverArt,
    data: LibraryData,
    onOpen: (Game) -> Unit,
    onSelect: (Game) -> Unit,
    onFavorite: (Game) -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    onSort: (LibrarySort) -> Unit,
    onDensity: (CoverDensity) -> Unit,
    onMenu: () -> Unit,
    filter: LibraryFilter,
    onFilter: (LibraryFilter) -> Unit,
    pickedCover: FocusRequester,
    pickedKey: MutableState<String?>,
    area: XdArea,
    colors: XdColors,
    detail: @Composable (Game) -> Unit,
) {
    // Taller than wide: stack the main pane over the bottom bar. Otherwise the rail,
    // the main pane and the detail pane share a row.
    val cover = maxHeight > maxWidth
    // Built before the branch and given the same cover flag as the branch, so the pane and its
    // surroundings always agree on the layout. A square space gives false and uses the row.
    val mainPane =
        mainContent(
            notices,
            shown,
            density,
            covers,
            gridState,
            cover,
            selected,
            artOf,
            data,
            onOpen,
            onSelect,
            onFavorite,
            query,
            onQuery,
            onSort,
            onDensity,
            onMenu,
            filter,
            onFilter,
            pickedCover,
            pickedKey,
        )
    // For example, 400×800 dp gives cover true and the column layout, while 800×800 dp or 1000×600
    // dp gives the row layout.
    if (cover) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The main pane takes the height the bottom bar leaves over.
            mainPane(Modifier.weight(1f))
            // Having no weight, the bar is measured first at its own height.
            BBottomBar(area)
        }
    } else {
        Row(modifier = Modifier.fillMaxSize()) {
            // Receives the same area as BBottomBar would, and only one of the two is ever
            // composed.
            BRail(area)
            // Takes the width left after the rail, the 1 dp divider and the 300 dp detail pane.
            mainPane(Modifier.weight(1f))

            VerticalDivider(thickness = 1.dp, color = colors.line)
            // The detail pane stays 300 dp wide at every width, and it exists only in the row
            // layout.
            Box(
                modifier =
                    Modifier
                        .width(300.dp)
                        .fillMaxHeight()
                        .background(colors.s1)
                        // Only part of the safe-drawing insets apply to the side pane.
                        .windowInsetsPadding(WindowInsets.safeDrawing.part(top = true, bottom = true)),
            ) {
                // With no selection, a placeholder prompt from R.string.xd_lib_pick fills the
                // pane.
                if (selected != null) detail(selected) else XdEmpty(stringResource(R.string.xd_lib_pick))
            }
        }
    }
}
