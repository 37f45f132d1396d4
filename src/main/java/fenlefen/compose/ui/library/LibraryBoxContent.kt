/*
 * Draws the library screen: a top bar with a sideways-scrolling row of filter tabs, search and
 * menu buttons and a profile chip, above a centred area that shows either an empty-tab message or
 * the game carousel with details for one game. LibraryBoxContent only holds values and callbacks
 * given at construction. Its Content extension must run inside a BoxWithConstraints, whose size
 * decides portrait layout. Taps and focus changes go back through the callbacks. The one exception
 * is the search flag, which it sets directly.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.ButtonGlyph
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNavigator
import fenlefen.compose.ui.design.XdText

/**
 * Every field is read-only. The library can only change what this shows by building it again with
 * new values, or through the shared searching state.
 */
class LibraryBoxContent(
    private val onMenu: (() -> Unit)?,
    private val openGuide: () -> Unit,
    private val tabs: List<LibraryFilter>,
    private val current: LibraryFilter,
    private val onTab: (LibraryFilter) -> Unit,
    private val searching: MutableState<Boolean>,
    private val c: XdColors,
    private val gamertag: String?,
    private val nav: XdNavigator,
    private val games: List<Game>,
    private val index: Int,
    private val artOf: (Game) -> CoverArt,
    private val data: LibraryData,
    private val carousel: FocusRequester,
    private val onFocusedId: (String) -> Unit,
    private val onPlay: (Game) -> Unit,
    private val onOpen: (Game) -> Unit,
    private val game: Game?,
    private val lastSession: (Game) -> String,
    private val patches: (Game) -> String,
    private val preparing: Boolean,
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // A square area counts as landscape, since only a strictly taller-than-wide box gives
        // true. For example, 800 by 800 dp keeps the gamertag visible.
        val portrait = maxHeight > maxWidth
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            Row(
                Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 16.dp)
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ButtonGlyph("LB")
                Row(
                    Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A tab is marked selected by equality with current. Clicking only reports the
                    // filter through onTab, so the highlight moves only when the caller passes a
                    // new current.
                    tabs.forEach { f -> Blade(tabTitle(f), selected = f == current) { onTab(f) } }
                }
                ButtonGlyph("RB")
                // Writes the shared MutableState instead of calling back. Whatever observes
                // searching decides what search view appears.
                XdIconButton(XdIcons.search, stringResource(R.string.lib_search)) { searching.value = true }
                // When onMenu is null the menu button is left out entirely rather than shown
                // disabled.
                if (onMenu != null) XdIconButton(XdIcons.more, stringResource(R.string.lib_more), onMenu)
                Row(
                    Modifier.clip(RoundedCornerShape(50)).clickable(onClick = openGuide)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(28.dp).clip(CircleShape).background(c.s3), contentAlignment = Alignment.Center) {
                        Icon(XdIcons.user, null, Modifier.size(16.dp), tint = c.fg2)
                    }
                    if (!portrait) {
                        // The name comes from gamertag, then nav.gamertag, then an empty string.
                        // It is hidden in portrait to leave width for the tabs and buttons.
                        Text(gamertag ?: nav.gamertag ?: "", color = c.fg2, maxLines = 1, style = XdText.labelSm)
                    }
                }
            }

            // weight(1f) gives this column all the height left under the fixed 50 dp bar, so the
            // carousel is centred in the remaining space.
            Column(
                Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
            ) {
                if (games.isEmpty()) {
                    XdEmpty(stringResource(R.string.xd_lib_empty_tab))
                } else {
                    Carousel(
                        games = games, index = index, artOf = artOf, data = data,
                        portrait = portrait,
                        focusRequester = carousel,
                        onFocusedId = { i -> onFocusedId(games[i].stableId) },
                        onPlay = onPlay,
                        onOpen = onOpen,
                    )
                    // The details panel appears only when a game is given. lastSession and patches
                    // are called for it on every recomposition of this block.
                    game?.let {
                        GameInfo(
                            it, data, lastSession(it), patches(it), portrait,
                            preparing = preparing, onPlay = onPlay, onOpen = onOpen,
                        )
                    }
                }
            }
        }
    }
}
