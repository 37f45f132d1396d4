/*
 * Draws the touch-layout game library: a filter bar, an optional notices slot and a lazy cover
 * grid, plus a fixed 300dp detail column when the layout is wide and a game is selected. The
 * caller owns selection: focusing or tapping a cover calls onSelect, a long press calls onOpen,
 * and the north pad button calls onFavorite. LibraryTouch remembers the grid key of the last
 * focused cover. Through firstFocusTo, D-pad focus entering the body returns to that cover, or to
 * the first one. LibraryDetailPanel renders one game's header, actions and info rows from the same
 * LibraryData, and sortText maps each sort order to its label.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.PadButton
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdDot
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdKv
import fenlefen.compose.ui.design.XdLink
import fenlefen.compose.ui.design.XdStatusPill
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.padButtonOf

/**
 * Touch library body: the cover grid under its top bar, with the selected game's detail beside it.
 *
 * [area] is the drawer slot, [XdArea.GAMES] by default. A D-pad entry into this body lands on the last
 * focused cover while it is visible, otherwise on the first cover.
 */
@Composable
fun LibraryTouch(
    data: LibraryData,
    filter: LibraryFilter,
    onFilter: (LibraryFilter) -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    density: CoverDensity,
    onDensity: (CoverDensity) -> Unit,
    onSort: (LibrarySort) -> Unit,
    game: Game?,
    onSelect: (Game) -> Unit,
    artOf: (Game) -> CoverArt,
    onOpen: (Game) -> Unit,
    onFavorite: (Game) -> Unit,
    onMenu: () -> Unit,
    gridState: LazyGridState,
    notices: @Composable () -> Unit,
    detail: @Composable (Game) -> Unit,
    area: XdArea = XdArea.GAMES,
) {
    val colors = Xd.colors
    // The filtered list is recomputed only when data, filter or query change, so recompositions
    // caused by focus or selection reuse the same list.
    val shown = remember(data, filter, query) { data.shown(filter, query) }
    // Attached only to the card at index 0. It is the fallback entry target when the remembered
    // cover is not on screen.
    val firstCard = remember { FocusRequester() }
    // Attached only to the card whose stable id equals focusedKey, so it points at whichever cover last
    // held focus.
    val focusedCard = remember { FocusRequester() }
    /** Grid key of the last focused cover. */
    var focusedKey: String? by remember { mutableStateOf(null) }
    // BoxWithConstraints supplies maxWidth for the wide-layout test below. The focus-group
    // modifier makes the whole body one D-pad entry point.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
            .firstFocusTo {
                // Copied to a local because a delegated var cannot be smart-cast to non-null.
                val key = focusedKey
                // The visibility check ensures the remembered card is laid out, so focusedCard is
                // actually attached to a node. If it has scrolled away, entry falls back to the
                // first cover.
                if (key != null && gridState.layoutInfo.visibleItemsInfo.any { it.key == key }) {
                    focusedCard
                } else if (shown.isNotEmpty()) {
                    firstCard
                } else {
                    // Null makes firstFocusTo use the default focus search, as with an empty
                    // filtered list.
                    null
                }
            },
    ) {
        // Wide layouts keep the selected game's detail beside the grid.
        val chrome = maxWidth >= 1100.dp
        // Small density shrinks card titles and hides the card status rows.
        val compact = density === CoverDensity.SMALL
        Row(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                // The top bar receives the filter, query, density and sort callbacks unchanged.
                // This composable keeps no copy of that state.
                FilterTopBar(
                    data = data,
                    filter = filter,
                    onFilter = onFilter,
                    query = query,
                    onQuery = onQuery,
                    density = density,
                    onDensity = onDensity,
                    onSort = onSort,
                    onMenu = onMenu,
                    area = area,
                )
                // Notices sit between the bar and the grid. The grid's weight(1f) gives it only
                // the height left after both.
                notices()
                // Adaptive cells fit as many columns as the density's minimum width allows after
                // padding. Example: a 600dp column leaves 572dp; (572+12)/(128+12) gives 4
                // columns, while the 96dp small minimum gives (572+12)/(96+12), or 5 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(density.minWidth.dp),
                    state = gridState,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Stable ids serve as lazy item keys, so they must be unique within the shown
                    // list; lazy grids reject duplicate keys. The key is also what focusedKey stores
                    // and what the entry check looks for among visible items. Focusing a card
                    // records its id and also selects it, so D-pad movement drives the detail column.
                    // Only the north button is consumed; other buttons return false and continue
                    // to normal key handling.
                    itemsIndexed(shown, key = { _, item -> item.stableId }) { index, item ->
                        LibraryCard(
                            game = item,
                            data = data,
                            art = artOf(item),
                            selected = item == game,
                            compact = compact,
                            onClick = { onSelect(item) },
                            onLongClick = { onOpen(item) },
                            onFocus = { focusedKey = item.stableId; onSelect(item) },
                            onPad = { button ->
                                if (button === PadButton.Y) { onFavorite(item); true } else false
                            },
                            modifier = Modifier
                                .then(if (index == 0) Modifier.focusRequester(firstCard) else Modifier)
                                .then(if (item.stableId == focusedKey) Modifier.focusRequester(focusedCard) else Modifier),
                        )
                    }
                }
            }
            // Below 1100dp, or with no selection, the grid takes the full width. For example, at
            // 1000dp no detail column appears even with a game selected.
            if (game != null && chrome) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(300.dp)
                        .background(colors.s1),
                ) { detail(game) }
            }
        }
    }
}

/**
 * Only arrow directions are redirected; Next, Previous and other entries keep the default focus
 * order.
 */
private val DPAD = setOf(FocusDirection.Up, FocusDirection.Down, FocusDirection.Left, FocusDirection.Right)

/** Focus group whose D-pad entry goes to [target], or to the default child when it gives none. */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.firstFocusTo(target: () -> FocusRequester?): Modifier =
    focusProperties {
        // Runs whenever focus moves into the group from outside. FocusRequester.Default lets the
        // normal focus search pick a child. focusProperties must precede focusGroup so the enter
        // rule applies to this group node.
        enter = { direction ->
            if (direction in DPAD) target() ?: FocusRequester.Default else FocusRequester.Default
        }
    }.focusGroup()

/** Touch-layout cover card with its focus ring, pad keys and status line. */
@OptIn(ExperimentalFoundationApi::class)
@Suppress("LongParameterList")
@Composable
private fun LibraryCard(
    game: Game,
    data: LibraryData,
    art: CoverArt,
    selected: Boolean,
    compact: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onFocus: () -> Unit,
    /** Handles the pad button of a key event; a `true` consumes the key. */
    onPad: (PadButton) -> Boolean,
    modifier: Modifier = Modifier,
) {
    // The card keeps its own focused flag because the ring depends on focus, which the caller's
    // selected flag does not cover.
    val colors = Xd.colors
    var focused by remember { mutableStateOf(false) }
    val cardShape = RoundedCornerShape(colors.coverRadius)
    // The caller's modifier, which may carry the focus requesters, goes first. It and
    // onFocusChanged then bind to the focus target that combinedClickable adds later in the chain.
    // Focus gained calls onFocus; focus lost only clears the flag.
    val focusModifier = modifier.onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocus() }
    // Preview key events reach this node before the clickable's own key handling, so a consumed
    // pad button never also triggers a click. Events that map to no pad button pass through
    // untouched.
    val padModifier = focusModifier.onPreviewKeyEvent { event ->
        val button = event.padButtonOf()
        if (button != null) onPad(button) else false
    }
    // Tap and long press are separate callbacks: onClick and onLongClick respectively.
    val clickModifier = padModifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
    // Screen readers announce the game name for the whole card, since the cover image itself is
    // inside it.
    val cardModifier = clickModifier
        .semantics { contentDescription = game.name }
    Column(
        modifier = cardModifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Ring on the art, padded `+2` so it stands clear of the cover.
        // Focused → 2.5dp fg ring (wins over the selection ring); selected-not-focused uses the accent.
        val ringColor = when {
            // Focus is checked first, so a card that is both focused and selected shows the
            // foreground ring, not the accent.
            focused -> colors.fg
            selected -> colors.acc
            else -> null
        }
        // The border is drawn on the box bounds with the card's corner radius, matching the cover
        // shape.
        val ringModifier = if (ringColor != null) Modifier.border(2.5.dp, ringColor, cardShape) else Modifier
        // The inset applies only when a ring is drawn, so a ringed cover is 4dp narrower in total.
        // For example, a 140dp cell gives a 136dp cover.
        val inset = if (focused || selected) 2.dp else 0.dp
        Box(
            modifier = Modifier
                .then(ringModifier)
                .padding(inset),
        ) {
            // The grid cover also shows the favorite flag and the disc badge; the detail panel's
            // cover omits the disc badge.
            GameCover(
                art = art.model,
                name = game.name,
                smart = art.smart,
                favorite = data.favorite(game),
                discLabel = game.discBadge(),
            )
        }
        // Card title: labelSm at 12.5, 11.5 when compact.
        Text(
            text = game.name,
            style = XdText.labelSm.copy(
                fontSize = if (compact) 11.5.sp else 12.5.sp,
                lineHeight = 15.sp,
            ),
            color = colors.fg,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The status row (short compat label · last played) hides in compact density.
        if (!compact) {
            // The dot tone and the text label both derive from the same status value.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                val status = data.status(game)
                XdDot(tone = tone(status))
                // A null playedAgo result, which this code treats as never played, shows the never
                // label instead.
                val played = playedAgo(data.played(game)) ?: stringResource(R.string.xd_lib_never_played)
                // listOfNotNull drops a null compat label, giving "label · played" or just
                // "played".
                val metaLabel = listOfNotNull(compatShortText(status), played).joinToString(" · ")
                Text(
                    text = metaLabel,
                    style = XdText.tiny.copy(fontSize = 11.sp),
                    color = colors.fg3,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Detail panel of the selected game: a blurred art header with cover, title and status, the
 * Play / sheet / favorite actions, the quick-game rows and, when given, the [notices] section.
 */
@Composable
fun LibraryDetailPanel(
    game: Game,
    data: LibraryData,
    art: CoverArt,
    lastPlayed: String?,
    patches: String?,
    signsIn: String?,
    onPlay: () -> Unit,
    onOpen: () -> Unit,
    onFavorite: () -> Unit,
    onAllSettings: () -> Unit,
    busy: Boolean,
    notices: (@Composable () -> Unit)?,
) {
    // Everything below reads from one game and LibraryData. The panel keeps no state beyond its
    // scroll position.
    val colors = Xd.colors
    // The whole panel scrolls as one column, so long titles and notices stay reachable in a short
    // parent.
    val scroll = rememberScrollState()
    // Top arrangement keeps the header pinned to the start of the scrolling content.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scroll),
        verticalArrangement = Arrangement.Top,
    ) {
        // Header: a blurred game-art wash with a fade to s1 behind the cover and title block.
        Box(modifier = Modifier.fillMaxWidth()) {
            // matchParentSize lets the blurred art and the gradient fill the header without
            // affecting its size, which comes from the cover row alone.
            AsyncImage(
                model = art.model,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                alpha = 0.5f,
                modifier = Modifier.matchParentSize().blur(26.dp),
            )
            // Vertical gradient from a 20% dark tint to s1.
            Box(
                modifier = Modifier.matchParentSize().background(
                    Brush.verticalGradient(
                        colors = listOf(Color(0x3315191C), colors.s1),
                    ),
                ),
            )
            // The 86dp cover beside the title block.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // A fixed 86dp width sizes the cover independently of the title's length.
                Box(modifier = Modifier.width(86.dp)) {
                    GameCover(
                        art = art.model,
                        name = game.name,
                        smart = art.smart,
                        favorite = data.favorite(game),
                    )
                }
                // Weight gives the title block all the width left after the cover and the 12dp
                // gap.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = game.name,
                        style = XdText.h2.copy(lineHeight = 22.sp),
                        color = colors.fg,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    // Null parts are dropped before joining, so a missing title id leaves just the
                    // format label without a stray separator.
                    Text(
                        text = listOfNotNull(
                            game.titleId,
                            game.format.formatLabel(),
                        ).joinToString(" · "),
                        style = XdText.mono.copy(fontSize = 11.sp),
                        color = colors.fg3,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    // Pill text and tone come from the same status, looked up once for each.
                    XdStatusPill(text = compatShortText(data.status(game)), tone = tone(data.status(game)))
                }
            }
        }

        // Actions and quick-game rows: column gap 14, padding 2/16/18.
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 2.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Play is disabled while busy; the sheet and favorite actions stay enabled.
                XdButton(
                    label = stringResource(R.string.lib_play),
                    onClick = onPlay,
                    modifier = Modifier.weight(1f),
                    kind = XdButtonKind.PRIMARY,
                    icon = XdIcons.play,
                    enabled = !busy,
                )
                // This secondary button calls onOpen, the same action a long press on a grid cover
                // triggers.
                XdButton(label = stringResource(R.string.xd_lib_sheet), onClick = onOpen)
                // Icon and active state both follow data.favorite(game), so the button reflects
                // the stored flag after onFavorite updates it.
                XdIconButton(
                    icon = if (data.favorite(game)) XdIcons.starFilled else XdIcons.star,
                    contentDescription = stringResource(R.string.lib_favorites),
                    onClick = onFavorite,
                    active = data.favorite(game),
                )
            }
            // Play time is derived from activity data here. The last-session, patches and sign-in
            // texts arrive preformatted from the caller.
            val activity = data.played(game)
            // Every row is always present; a missing value shows an em dash rather than hiding the
            // row.
            XdKv(
                listOf(
                    stringResource(R.string.xd_lib_play_time) to (playTime(activity) ?: "—"),
                    stringResource(R.string.xd_lib_last_session) to (lastPlayed ?: "—"),
                    stringResource(R.string.lib_patches) to (patches ?: "—"),
                    stringResource(R.string.xd_lib_signs_in) to (signsIn ?: "—"),
                ),
            )
            // The quick-game header and its all-settings link appear only when notices is
            // non-null, so callers without notices also lose that link.
            if (notices != null) Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.xd_lib_quick_game).uppercase(),
                        style = XdText.cardHead.copy(fontSize = 11.sp),
                        color = colors.fg3,
                        modifier = Modifier.weight(1f),
                    )
                    // Quiet link at size 12.
                    XdLink(text = stringResource(R.string.xd_lib_all_settings), onClick = onAllSettings, style = XdText.labelSm.copy(fontSize = 12.sp))
                }
                // The notices content is stacked under its header inside this column.
                notices()
            }
        }
    }
}

/** Label of a sort order. */
@Composable
internal fun sortText(sort: LibrarySort): String = when (sort) {
    // The when has no else branch, so any sort order added later needs a label here before this
    // compiles.
    LibrarySort.NAME_ASC -> stringResource(R.string.lib_sort_name_asc)
    LibrarySort.NAME_DESC -> stringResource(R.string.lib_sort_name_desc)
    LibrarySort.FORMAT -> stringResource(R.string.lib_sort_format)
    LibrarySort.RECENT -> stringResource(R.string.lib_sort_recent)
}
