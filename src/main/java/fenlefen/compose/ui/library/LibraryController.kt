/*
 * Renders the gamepad-driven library screen: a row of tab blades, a coverflow carousel of the
 * current tab's games, an info strip for the focused game, and an optional search sheet.
 * LibraryController owns no selection state of its own. It reads the tab and the focused id from
 * its caller and reports changes back through onTab and onFocusedId, so every move is a round trip
 * through the caller. Key handling is split in two. The outer Column's preview handler sees keys
 * first and takes shoulder, X, Y and confirm presses, while the Carousel's handler takes D-pad
 * steps and center/enter. The carousel FocusRequester is created here and requested in a
 * LaunchedEffect, so D-pad input reaches the carousel without the user having to focus it.
 */
package fenlefen.compose.ui.library

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.gamepad.NavRepeat
import fenlefen.compose.ui.design.LocalSwapConfirm
import fenlefen.compose.ui.design.LocalXdNavigator
import fenlefen.compose.ui.design.WithCoverColors
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSearchField
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.GameCover
import fenlefen.compose.ui.design.rememberCoverColors
import kotlin.math.abs

// ─── Controller stage ────────────────────────────────────────────────────────

/**
 * Controller frontend: tab blades over a coverflow carousel of the current tab's
 * games, an info strip with actions for the focused game, and a search sheet.
 *
 * The shoulder buttons cycle the tabs, X toggles the favorite, Y opens search and
 * the confirm button (A, or B when swapped) plays the focused game.
 */
@Composable
fun LibraryController(
    data: LibraryData,
    tab: LibraryFilter,
    onTab: (LibraryFilter) -> Unit,
    focusedId: String?,
    onFocusedId: (String) -> Unit,
    artOf: (Game) -> CoverArt,
    lastSession: (Game) -> String,
    patches: (Game) -> String?,
    onPlay: (Game) -> Unit,
    onOpen: (Game) -> Unit,
    onFavorite: (Game) -> Unit,
    subtitle: String?,
    stacked: Boolean,
    onSearch: (() -> Unit)? = null,
) {
    // Recomputed on every composition; Recent, Favorites and All always come first, so a tab list
    // is never empty and floorMod in cycleTab never divides by zero.
    val tabs = controllerTabs(data)
    // Fall back to All when the requested tab is not among the offered ones.
    val curTab = tabs.firstOrNull { it == tab } ?: LibraryFilter.All
    // Keyed on data and curTab only, so the list is rebuilt when the library or tab changes but
    // not when focus moves.
    val games = remember(data, curTab) {
        val base = data.shown(curTab, "")
        // Only All is re-sorted by name ascending; every other tab keeps the order returned by
        // shown.
        if (curTab == LibraryFilter.All) data.sorted(base, LibrarySort.NAME_ASC) else base
    }
    // An unknown or null focusedId gives -1, which is coerced to 0 so the first game is focused;
    // with an empty list idx is 0 and focused below is null.
    val idx = games.indexOfFirst { it.stableId == focusedId }.coerceAtLeast(0)
    val focused = games.getOrNull(idx)
    val art = focused?.let(artOf)
    // Colors come from the focused cover's art and may be null; WithCoverColors receives the
    // null-safe parts.
    val colors = rememberCoverColors(art?.model)
    var searching by remember { mutableStateOf(false) }
    val navigator = LocalXdNavigator.current
    val swap = LocalSwapConfirm.current
    // Shared between Carousel, which attaches it, and the LaunchedEffect below, which requests
    // focus through it.
    val carousel = remember { FocusRequester() }
    // Moves to the tab [delta] steps away, wrapping around at both ends.
    val cycleTab: (Int) -> Unit = remember(tabs, curTab, onTab) {
        { delta: Int -> onTab(tabs[Math.floorMod(tabs.indexOf(curTab) + delta, tabs.size)]) }
    }
    // Moves the focus [delta] covers away, clamped to the list.
    val step: (Int) -> Unit = remember(games, onFocusedId, idx) {
        { delta: Int ->
            if (games.isNotEmpty()) onFocusedId(games[(idx + delta).coerceIn(0, games.lastIndex)].stableId)
        }
    }

    WithCoverColors(colors?.dyn, colors?.accent) {
        // With swap on, B plays instead of A, and A falls through to the else branch unconsumed.
        val confirmKey = if (swap) KeyEvent.KEYCODE_BUTTON_B else KeyEvent.KEYCODE_BUTTON_A

        Column(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { ev ->
                    val k = ev.nativeKeyEvent
                    // Only the first KeyDown acts, so holding a shoulder button cycles one tab;
                    // KeyUp and auto-repeats return false and pass on to the carousel.
                    if (ev.type != KeyEventType.KeyDown || k.repeatCount != 0) return@onPreviewKeyEvent false
                    when (k.keyCode) {
                        KeyEvent.KEYCODE_BUTTON_L1 -> { cycleTab(-1); true }
                        KeyEvent.KEYCODE_BUTTON_R1 -> { cycleTab(1); true }
                        // Consumed only when a game is focused, so on an empty tab X travels on to
                        // other handlers.
                        KeyEvent.KEYCODE_BUTTON_X -> { focused?.let(onFavorite); focused != null }
                        // Y is always consumed; a caller-supplied onSearch takes precedence over
                        // the built-in sheet.
                        KeyEvent.KEYCODE_BUTTON_Y -> { if (onSearch != null) onSearch() else searching = true; true }
                        // Because preview handlers run parent first, this catches the confirm
                        // button before the carousel sees it; DPAD_CENTER and ENTER are left to
                        // the carousel.
                        confirmKey -> { focused?.let(onPlay); focused != null }
                        else -> false
                    }
                }
        ) {
            // Stage blades
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (f in tabs) {
                    key(f) {
                        // Clicking a blade jumps straight to that tab, unlike the shoulders which
                        // step by one.
                        Blade(tabTitle(f), f == curTab) { onTab(f) }
                    }
                }
                // Skipped for both null and empty strings.
                if (!subtitle.isNullOrEmpty()) {
                    Text(subtitle, Modifier.padding(start = 12.dp), style = XdText.blade, color = Xd.colors.fg3, maxLines = 1)
                }
            }

            // Carousel
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // With no games neither the carousel nor GameInfo is shown, since focused is null
                // as well.
                if (games.isEmpty()) {
                    XdEmpty(stringResource(R.string.lib_no_match))
                } else {
                    // Carousel reports an absolute index; onIndex turns it into a delta so step
                    // clamps it again and maps it to a stableId.
                    Carousel(
                        games = games,
                        index = idx,
                        artOf = artOf,
                        data = data,
                        stacked = stacked,
                        focus = carousel,
                        onIndex = { step(it - idx) },
                        onPlay = onPlay,
                        onOpen = onOpen,
                    )
                }
            }

            // Game info + actions
            if (focused != null) {
                // This screen never marks a game unavailable, so Play is always enabled here.
                GameInfo(
                    game = focused,
                    data = data,
                    lastSession = lastSession(focused),
                    patches = patches(focused),
                    stacked = stacked,
                    unavailable = false,
                    onPlay = onPlay,
                    onSheet = onOpen,
                )
            }
        }
    }

    // Focus the carousel whenever the tab changes or games appear.
    LaunchedEffect(curTab, games.isNotEmpty()) {
        // Re-runs only when the tab changes or the list flips between empty and non-empty, not on
        // every list change; runCatching keeps a failed request from throwing out of the effect.
        if (games.isNotEmpty()) runCatching { carousel.requestFocus() }
    }

    // Picking a result closes the sheet, switches to All and focuses that game, where the id is
    // looked up in the name-sorted All list.
    if (searching) SearchSheet(data, artOf, { searching = false }, { g -> searching = false; onTab(LibraryFilter.All); onFocusedId(g.stableId) })
}

/** The tabs the controller offers: Recent, Favorites and All, then one per collection. */
fun controllerTabs(data: LibraryData): List<LibraryFilter> =
    listOf(LibraryFilter.Recent, LibraryFilter.Favorites, LibraryFilter.All) +
        data.collections.map { LibraryFilter.Collection(it.name) }

@Composable
private fun tabTitle(filter: LibraryFilter) = when (filter) {
    // The Format branch keeps this when exhaustive even though controllerTabs never produces a
    // Format tab.
    LibraryFilter.Recent -> stringResource(R.string.xd_lib_recent)
    LibraryFilter.Favorites -> stringResource(R.string.lib_favorites)
    LibraryFilter.All -> stringResource(R.string.xd_lib_all)
    // Collection names are user data and are shown as they are.
    is LibraryFilter.Collection -> filter.name
    is LibraryFilter.Format -> formatLabel(filter.format)
}

/** One stage tab; the active one gets an accent underline. */
@Composable
private fun Blade(label: String, active: Boolean, onClick: () -> Unit) {
    val c = Xd.colors
    Box(
        Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics { selected = active }
            .drawWithContent {
                drawContent()
                if (active) {
                    // The underline is inset 12dp on each side and is 3dp tall; on the 34dp blade
                    // it spans 29dp to 32dp from the top.
                    drawRect(c.acc, Offset(12.dp.toPx(), size.height - 5.dp.toPx()), Size(size.width - 24.dp.toPx(), 3.dp.toPx()))
                }
            }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Labels, including user collection names, are shown uppercase.
        Text(
            label.uppercase(),
            style = XdText.blade,
            color = if (active) c.fg else c.fg3,
            maxLines = 1,
        )
    }
}

/** The coverflow band; held D-pad steps are paced through [NavRepeat]. */
@Composable
private fun Carousel(
    games: List<Game>,
    index: Int,
    artOf: (Game) -> CoverArt,
    data: LibraryData,
    stacked: Boolean,
    focus: FocusRequester,
    onIndex: (Int) -> Unit,
    onPlay: (Game) -> Unit,
    onOpen: (Game) -> Unit,
) {
    val c = Xd.colors
    // Stacked layouts use larger covers.
    val baseW = if (stacked) 240.dp else 178.dp
    // Spacing is smaller than the cover width, so neighbours overlap: 178 − 44 = 134dp apart
    // unstacked, and 240 − 72 = 168dp stacked.
    val spacing = baseW - if (stacked) 72.dp else 44.dp
    // The float trails index over 420ms and drives positions, scale and alpha, while the integer
    // index alone decides which cover is selected.
    val animated by animateFloatAsState(index.toFloat(), tween(420), label = "carousel")
    // Remembered once per Carousel, so its hold timing persists across recompositions.
    val repeat = remember { NavRepeat() }
    var isFocused by remember { mutableStateOf(false) }
    // Converted once per composition for use inside graphicsLayer, which works in pixels.
    val spacingPx = with(LocalDensity.current) { spacing.toPx() }

    Box(
        Modifier
            .fillMaxWidth()
            .height(if (stacked) 350.dp else 254.dp)
            .focusRequester(focus)
            .onFocusChanged { isFocused = it.isFocused }
            .onPreviewKeyEvent { ev ->
                val k = ev.nativeKeyEvent
                // Only left and right step; up and down reach the else branch and are not
                // consumed.
                val step = when (k.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> -1
                    KeyEvent.KEYCODE_DPAD_RIGHT -> 1
                    else -> 0
                }
                when {
                    step != 0 -> {
                        // KeyUp ends the hold so the next press starts fresh, and it is consumed
                        // so no other handler reacts to the release.
                        if (ev.type == KeyEventType.KeyUp) { repeat.release(); true }
                        else {
                            // Auto-repeat KeyDowns are not filtered here; NavRepeat.press decides,
                            // from the uptime clock, which presses actually move.
                            if (repeat.press(step, SystemClock.uptimeMillis()))
                                // With 10 games and index 9, a right step clamps to 9, so the
                                // caller sees no change.
                                onIndex(((index + step).coerceIn(0, games.lastIndex)))
                            true
                        }
                    }

                    k.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || k.keyCode == KeyEvent.KEYCODE_ENTER -> {
                        // Down and up are both consumed, but only the first KeyDown plays, so a
                        // held or released key never launches twice.
                        if (ev.type == KeyEventType.KeyDown && k.repeatCount == 0) onPlay(games[index])
                        true
                    }

                    else -> false
                }
            }
            .focusable()

            // Cover edges fade out: an offscreen layer plus a DstIn mask gradient.
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                // DstIn keeps the content only where the mask is opaque, fading the outer 10% on
                // each side; the offscreen layer confines the blend to the covers rather than
                // whatever is drawn behind.
                drawRect(
                    brush = Brush.horizontalGradient(
                        0.0f to Color.Transparent,
                        0.1f to Color.Black,
                        0.9f to Color.Black,
                        1.0f to Color.Transparent,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // Only compose the covers within four of the selection.
        val band = (index - 4).coerceAtLeast(0)..(index + 4).coerceAtMost(games.lastIndex)
        // Far → near so the selection stacks on top.
        for (i in band.sortedByDescending { abs(it - animated) }) {
            // Each cover's distance is measured from the animated position, so covers glide during
            // the 420ms transition.
            val g = games[i]
            val d = abs(i - animated)
            // Past one slot the effect saturates: d = 0 gives scale 1 and alpha 1, d = 0.5 gives
            // 0.85 and 0.75, and d ≥ 1 gives 0.7 and 0.5.
            val mm = minOf(d, 1f)
            val scale = 1f - 0.3f * mm
            val selected = (i == index)
            // Tapping the selected cover opens it; tapping any other cover moves the selection
            // there.
            Box(
                Modifier
                    .width(baseW)
                    .graphicsLayer {
                        // For example, i = 3 with animated = 2 unstacked puts the cover 134dp
                        // right of center.
                        translationX = (i - animated) * spacingPx
                        scaleX = scale; scaleY = scale
                        alpha = 1f - mm * 0.5f
                    }
                    .clip(RoundedCornerShape(14.dp))
                    .then(if (selected) Modifier.border(3.dp, if (isFocused) c.fg else c.acc, RoundedCornerShape(14.dp)) else Modifier)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { if (selected) onOpen(g) else onIndex(i) },
                contentAlignment = Alignment.TopStart,
            ) {
                val art = artOf(g)
                // The favorite badge is read from data on every composition, so toggling with X
                // shows at once.
                GameCover(art.model, g.name, art.smart, favorite = data.favorite(g), discLabel = discBadge(g), radius = 12.dp)
            }
        }
    }
}

/** Game info strip + actions. When [stacked], the actions get their own
 * full-width row below the text; otherwise they sit beside it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GameInfo(
    game: Game,
    data: LibraryData,
    lastSession: String,
    patches: String?,
    stacked: Boolean,
    unavailable: Boolean,
    onPlay: (Game) -> Unit,
    onSheet: (Game) -> Unit,
) {
    val c = Xd.colors
    // Computed once and shared by every tag in the strip.
    val played = data.played(game)
    // Built as a lambda so the same title and tags can be placed in either layout below.
    val info: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(game.name, style = XdText.heroSm, color = c.fg, maxLines = 1, overflow = TextOverflow.Ellipsis)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LibraryGameInfoContent(data, game, played, c, patches, lastSession)(this)
            }
        }
    }

    // Stacked gives the two buttons equal halves of a row under the text; otherwise they keep
    // their natural width beside it.
    if (stacked) {
        Column(
            Modifier.fillMaxWidth().padding(start = 22.dp, top = 14.dp, end = 22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            info()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                XdButton(
                    onClick = { onPlay(game) },
                    icon = XdIcons.play,
                    label = stringResource(R.string.lib_play),
                    modifier = Modifier.weight(1f),
                    kind = XdButtonKind.PRIMARY,
                    enabled = !unavailable,
                )
                XdButton(
                    onClick = { onSheet(game) },
                    label = stringResource(R.string.xd_lib_sheet),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    } else {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 58.dp).padding(start = 24.dp, top = 4.dp, end = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // The weight gives the text whatever width the buttons leave, and the title ellipsizes
            // within it.
            Box(Modifier.weight(1f)) { info() }

            // Play + sheet
            XdButton(
                onClick = { onPlay(game) },
                icon = XdIcons.play,
                label = stringResource(R.string.lib_play),
                kind = XdButtonKind.PRIMARY,
                enabled = !unavailable,
            )
            XdButton(
                onClick = { onSheet(game) },
                label = stringResource(R.string.xd_lib_sheet)
            )

        }
    }
}

// ─── Search sheet ────────────────────────────────────────────────────────────

@Composable
private fun SearchSheet(data: LibraryData, artOf: (Game) -> CoverArt, onDismiss: () -> Unit, onPick: (Game) -> Unit) {
    // The query lives only while the sheet is composed, so reopening it starts empty.
    var query by remember { mutableStateOf("") }
    // Searches the All filter and recomputes on every keystroke.
    val shown = remember(data, query) { data.shown(LibraryFilter.All, query) }
    XdSheet(onDismiss = onDismiss, title = stringResource(R.string.xd_lib_search_title), expanded = true) {
        XdSearchField(query, { query = it }, stringResource(R.string.lib_search), Modifier.fillMaxWidth())
        if (shown.isEmpty()) {
            XdEmpty(stringResource(R.string.lib_no_match))
        } else {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(86.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                contentPadding = PaddingValues(0.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by stableId keeps each cell's remembered interaction source attached to
                // its game as results shift.
                items(shown, key = { it.stableId }) { g ->
                    val source = remember { MutableInteractionSource() }
                    Column(
                        Modifier.clickable(interactionSource = source, indication = null) { onPick(g) },
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The smart-art flag is always false in search results.
                        GameCover(artOf(g).model, g.name, false, radius = 8.dp)
                        Text(
                            g.name.uppercase(), style = XdText.chip, color = Xd.colors.fg2,
                            textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
