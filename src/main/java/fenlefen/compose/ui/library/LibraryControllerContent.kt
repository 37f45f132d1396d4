/*
 * Sets up the controller-mode library screen. It builds the button hint bar and a pad handler for
 * the buttons the frame leaves unhandled. It hands the rest of the screen to LibraryControllerBody
 * inside CFrame's content slot. The focused game may be null, and then play, open and favorite do
 * nothing. The handlers are remembered, keyed on the game and on the callbacks they call, so a
 * newly focused game gets fresh handlers rather than ones bound to the old game.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.CFrame
import fenlefen.compose.ui.design.PadButton
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdNavigator

internal class LibraryControllerContent(
    private val art: CoverArt?,
    private val swap: Boolean,
    private val game: Game?,
    private val onPlay: (Game) -> Unit,
    private val onOpen: (Game) -> Unit,
    private val data: LibraryData,
    private val onFavorite: (Game) -> Unit,
    private val onShiftTab: (Int) -> Unit,
    private val onJump: (Int) -> Unit,
    private val searching: MutableState<Boolean>,
    private val onMenu: () -> Unit,
    private val tabs: List<LibraryFilter>,
    private val current: LibraryFilter,
    private val onTab: (LibraryFilter) -> Unit,
    private val gamertag: String,
    private val nav: XdNavigator,
    private val games: List<Game>,
    private val index: Int,
    private val artOf: (Game) -> CoverArt?,
    private val carousel: FocusRequester,
    private val onFocusedId: (String) -> Unit,
    private val lastSession: (Game) -> String?,
    private val patches: (Game) -> String?,
    private val preparing: Boolean,
) {
    @Composable
    operator fun invoke() {
        val colors = Xd.colors
        // This is null when no cover art is given, and it is handed to CFrame unchanged.
        val model = art?.model
        // The play hint is labelled B instead of A when swap is set. The LT/RT hint always jumps
        // forward by 5, while the pad handler below jumps back on LT. The menu hint is given no
        // action here.
        val hints = listOf(
            XdHint(
                if (swap) "B" else "A",
                stringResource(R.string.lib_play),
                remember(game, onPlay) { { if (game != null) onPlay(game) } },
            ),
            XdHint(
                "X",
                stringResource(R.string.xd_lib_sheet),
                remember(game, onOpen) { { if (game != null) onOpen(game) } },
            ),
            XdHint(
                "Y",
                stringResource(
                    if (game != null && data.favorite(game)) R.string.xd_lib_unfavorite
                    else R.string.xd_lib_favorite
                ),
                remember(game, onFavorite) { { if (game != null) onFavorite(game) } },
            ),
            XdHint(
                "LB/RB",
                stringResource(R.string.xd_hint_tabs),
                remember(onShiftTab) { { onShiftTab(1) } },
            ),
            XdHint(
                "LT/RT",
                stringResource(R.string.xd_hint_jump),
                remember(onJump) { { onJump(5) } },
            ),
            XdHint("\u2261", stringResource(R.string.xd_hint_menu)),
        )
        // Handles pad buttons not covered by the shell; returns true when consumed.
        val onPad = remember(game, onOpen, onFavorite, onJump) {
            { b: PadButton ->
                when (b) {
                    // X and Y still count as consumed when no game is focused, so the press does
                    // not fall through even though nothing happens.
                    PadButton.X -> {
                        if (game != null) onOpen(game)
                        true
                    }
                    PadButton.Y -> {
                        if (game != null) onFavorite(game)
                        true
                    }
                    // SELECT opens search by writing to the shared searching state, which
                    // LibraryControllerBody also receives.
                    PadButton.SELECT -> {
                        searching.value = true
                        true
                    }
                    // The triggers jump five items, backward (-5) for LT and forward (+5) for RT.
                    PadButton.LT -> {
                        onJump(-5)
                        true
                    }
                    PadButton.RT -> {
                        onJump(5)
                        true
                    }
                    else -> false
                }
            }
        }
        // CFrame gets the tab-shift callback and the pad handler, and it supplies openGuide to the
        // content, which passes it on to the body.
        CFrame(Modifier, model, hints, onShiftTab, onPad) { openGuide ->
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // The body object is built from the current values and called at once with the
                // BoxWithConstraints scope as its argument.
                LibraryControllerBody(
                    onMenu,
                    openGuide,
                    tabs,
                    current,
                    onTab,
                    searching,
                    colors,
                    gamertag,
                    nav,
                    games,
                    index,
                    artOf,
                    data,
                    carousel,
                    onFocusedId,
                    onPlay,
                    onOpen,
                    game,
                    lastSession,
                    patches,
                    preparing,
                )(this)
            }
        }
    }
}
