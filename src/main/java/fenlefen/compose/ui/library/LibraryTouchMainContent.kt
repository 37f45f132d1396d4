/*
 * Draws the touch layout of the library screen: a top row with search, sort, density and menu
 * controls, then the caller's notice banners, a row of filter chips, and either an empty-state
 * message or a grid of cover cards. Every value and callback comes in through the constructor, and
 * the object is itself a composable function of a Modifier, so a caller builds it and then invokes
 * it. User actions only leave through the on* callbacks, and the caller feeds back new query,
 * filter, sort, density and shown values. The one value written here is pickedKey, which is used
 * to hand focus back to one chosen cover card.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdChipRow
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSearchField
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdSelect
import fenlefen.compose.ui.design.part

/**
 * Holds no Compose state of its own; each recomposition reads the current constructor values, so a
 * change in query, filter or shown only appears when the caller builds a new instance with them.
 */
private class LibraryTouchMainContent(
    private val notices: @Composable () -> Unit,
    private val shown: List<Game>,
    private val density: CoverDensity,
    private val covers: FocusRequester,
    private val gridState: LazyGridState,
    private val portrait: Boolean,
    private val selected: Game?,
    private val artOf: (Game) -> CoverArt,
    private val data: LibraryData,
    private val onOpen: (Game) -> Unit,
    private val onSelect: (Game) -> Unit,
    private val onFavorite: (Game) -> Unit,
    private val query: String,
    private val onQuery: (String) -> Unit,
    private val onSort: (LibrarySort) -> Unit,
    private val onDensity: (CoverDensity) -> Unit,
    private val onMenu: () -> Unit,
    private val filter: LibraryFilter,
    private val onFilter: (LibraryFilter) -> Unit,
    private val pickedCover: FocusRequester,
    private val pickedKey: MutableState<String?>,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
            // fillMaxHeight gives the column a fixed height, so the grid's weight(1f) below has
            // bounded space to fill and can scroll inside it.
            Column(
                modifier
                    .windowInsetsPadding(part(WindowInsets.safeDrawing, start = true))
                    .fillMaxHeight(),
            ) {
                // ── Search + Sort + Menu row ─────────────────
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // weight(1f) gives the search field whatever width the fixed-size controls to
                    // its right leave over.
                    XdSearchField(
                        query, onQuery,
                        stringResource(R.string.lib_search),
                        Modifier.weight(1f),
                    )
                    // Sort select only in landscape (portrait: sort in filter row)
                    if (!portrait) {
                        // Options follow the enum's declaration order, each paired with its
                        // display text; the current value is read from data.sort, not from a
                        // constructor field.
                        XdSelect(
                            options  = LibrarySort.entries.map { it to sortText(it) },
                            value    = data.sort,
                            onChange = onSort,
                        )
                    }
                    // Only the three listed densities appear here, and the chosen one comes back
                    // through onDensity, which changes the grid's column width.
                    XdSegmented(
                        options = listOf(
                            CoverDensity.SMALL  to stringResource(R.string.xd_lib_density_s),
                            CoverDensity.MEDIUM to stringResource(R.string.xd_lib_density_m),
                            CoverDensity.LARGE  to stringResource(R.string.xd_lib_density_l),
                        ),
                        value = density, onChange = onDensity,
                    )
                    // Opens nothing itself; onMenu decides what the button shows.
                    XdIconButton(XdIcons.more, stringResource(R.string.lib_more), onClick = onMenu)
                }

                // ── Notice banners ───────────────────────────
                notices()

                // ── Filter chips ─────────────────────────────
                XdChipRow(
                    contentPadding = PaddingValues(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 10.dp),
                ) {
                    // One chip per filter in enum order; exactly the chip equal to the current
                    // filter is marked selected, and a tap only reports that filter to onFilter.
                    LibraryFilter.entries.forEach { f ->
                        XdChip(filterText(f), selected = filter == f, onClick = { onFilter(f) })
                    }
                    // In portrait the sort control moves into this chip row, after the filter
                    // chips, so the top row stays narrow.
                    if (portrait) {
                        ScrollSortChip(sort = data.sort, onSort = onSort)
                    }
                }

                // ── Cover grid ───────────────────────────────
                if (shown.isEmpty()) {
                    // The empty state shows whenever shown is empty, which can also happen with no
                    // query and the ALL filter, since it does not check why the list is empty.
                    XdEmpty(
                        message = stringResource(R.string.lib_no_match),
                        action  = {
                            // Clears the search and the filter
                            OutlinedButton(onClick = {
                                onQuery("")
                                onFilter(LibraryFilter.ALL)
                            }) {
                                Text(stringResource(R.string.lib_clear_filters))
                            }
                        },
                    )
                } else {
                    // Adaptive fits as many columns as the width allows, each at least minWidth
                    // dp. If minWidth were 100 on a 360 dp screen, that leaves 332 dp after
                    // padding, and (332 + 12) / (100 + 12) gives 3 columns.
                    LazyVerticalGrid(
                        columns               = GridCells.Adaptive(density.minWidth.dp),
                        modifier              = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .focusRequester(covers),
                        contentPadding        = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 22.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement   = Arrangement.spacedBy(16.dp),
                        state                 = gridState,
                    ) {
                        // Keying by stableId lets the grid keep each card's state and scroll
                        // position when shown is reordered. Ids must be unique within shown,
                        // because the grid rejects duplicate keys.
                        items(
                            shown,
                            key         = { it.stableId },
                            itemContent = { game ->
                                CoverCard(
                                    stable   = game.stableId,
                                    title    = game.title,
                                    sub      = cardPlatformLabel(data, game, portrait),
                                    art      = artOf(game),
                                    big      = density == CoverDensity.LARGE,
                                    selected = selected?.identity == game.identity,
                                    fav      = data.isFavorite(game),
                                    onPress       = { onOpen(game) },
                                    onLongPress   = { onSelect(game) },
                                    onFavorite    = { onFavorite(game) },
                                    onStabilize   = if (pickedKey.value == game.stableId) {{
                                        // runCatching keeps a failed focus request, such as one
                                        // made while the requester is not attached, from throwing
                                        // out of the callback.
                                        runCatching { pickedCover.requestFocus() }
                                        // Clearing the key means the next recomposition drops both
                                        // this callback and the focusRequester modifier, so focus
                                        // is handed back only once per pick.
                                        pickedKey.value = null
                                    }} else null,
                                    // The picked cover takes focus back once it is laid out again
                                    modifier = if (pickedKey.value == game.stableId) {
                                        // pickedCover is attached to at most one card, the one
                                        // whose stableId matches pickedKey, so requestFocus above
                                        // reaches that card.
                                        Modifier.focusRequester(pickedCover)
                                    } else {
                                        // Every other card gets a plain Modifier. Highlighting
                                        // works separately from focus: it compares identity, not
                                        // stableId, and no card is highlighted while selected is
                                        // null.
                                        Modifier
                                    },
                                )
                            },
                        )
                    }
                }
            }
    }
}
