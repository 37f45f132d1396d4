/*
 * Renders the game detail screen by passing its values and callbacks into XdSectionedScreen, with
 * two layouts chosen by the controller flag. With controller true, the header actions are dropped,
 * pad hints are shown and the play section has no cover. With it false, the header gets favorite,
 * more, launch and play buttons; launch and play are disabled while actions.preparing is true. The
 * caller owns all state: this class only writes sectionState, moreOpen and launchOpen, and reads
 * the values it was built with.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.PadButton
import fenlefen.compose.ui.design.XdArea
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdSection
import fenlefen.compose.ui.design.XdSectionedScreen
import fenlefen.compose.ui.library.CoverArt
import fenlefen.compose.ui.library.GameActions

/**
 * Cuerpo de [GameScreen]: invoca [XdSectionedScreen] con las secciones, la carátula, las acciones
 * del encabezado (modo panel) y las pistas del mando (modo conserje).
 */
internal class GameScreenBody(
    private val game: Game,
    private val sections: List<XdSection>,
    private val shown: String,
    private val controller: Boolean,
    private val play: () -> Unit,
    private val sectionState: MutableState<String>,
    private val subtitle: String,
    private val links: GameScreenLinks,
    private val cover: @Composable () -> Unit,
    private val art: CoverArt,
    private val swap: Boolean,
    private val favorite: Boolean,
    private val actions: GameActions,
    private val moreOpen: MutableState<Boolean>,
    private val launchOpen: MutableState<Boolean>,
) {
    /**
     * onSection is remembered on controller, shown, play and sectionState, so a new lambda is
     * built only when one of these changes. For example, with controller true and shown "play",
     * choosing "play" calls play() and leaves sectionState untouched. Choosing any other id, or
     * any id with controller false, stores that id in sectionState.
     */
    @Composable
    operator fun invoke() {
        // En conserje, volver a elegir la sección Jugar ya mostrada inicia el juego.
        val onSection = remember(controller, shown, play, sectionState) {
            { id: String -> if (controller && id == "play" && shown == "play") play() else sectionState.value = id }
        }
        // selected reflects shown rather than sectionState, so a new selection appears only once
        // the caller passes the updated value back in as shown.
        XdSectionedScreen(
            title = game.name,
            sections = sections,
            selected = shown,
            onSelect = onSection,
            area = XdArea.GAMES,
            subtitle = subtitle,
            showGameChips = true,
            onBack = links.onBack,
            // En conserje la sección Jugar omite la carátula.
            cover = if (controller && shown == "play") null else cover,
            imageData = art.model,
            // Acciones del encabezado, sólo en modo panel.
            headerActions =
                if (controller) null else {
                    {
                        // The icon, the highlight and the toggle all depend on the favorite flag
                        // passed in. Toggling does not change that flag here, so the star updates
                        // only when the caller recomposes with a new value.
                        XdIconButton(
                            icon = if (favorite) XdIcons.starFilled else XdIcons.star,
                            contentDescription = stringResource(R.string.lib_favorites),
                            onClick = remember(actions, game) { { actions.toggleFavorite(game) } },
                            active = favorite,
                        )
                        // This button only sets moreOpen to true, and nothing in this class sets
                        // it back to false.
                        XdIconButton(
                            icon = XdIcons.more,
                            contentDescription = stringResource(R.string.lib_more),
                            onClick = { moreOpen.value = true },
                        )
                        // Abre las opciones de lanzamiento.
                        XdButton(
                            label = stringResource(R.string.xd_game_sec_launch),
                            onClick = { launchOpen.value = true },
                            enabled = !actions.preparing,
                        )
                        // Botón principal para iniciar el juego.
                        XdButton(
                            label = stringResource(R.string.lib_play),
                            onClick = play,
                            kind = XdButtonKind.PRIMARY,
                            icon = XdIcons.play,
                            enabled = !actions.preparing,
                        )
                    }
                },
            // Las pistas de control del mando, sólo en conserje.
            hint =
                if (!controller) null else {
                    // With swap true, the A and B labels trade places, so B selects and A goes
                    // back. Only the back and Y hints get a handler here; the others are labels
                    // alone. The Y hint uses the same favorite toggle as onPad, so tapping the
                    // hint and pressing Y both flip the favorite.
                    listOf(
                        XdHint(if (swap) "B" else "A", stringResource(R.string.xd_hint_select)),
                        XdHint(if (swap) "A" else "B", stringResource(R.string.xd_hint_back), links.onBack),
                        XdHint(
                            "Y",
                            stringResource(if (favorite) R.string.xd_lib_unfavorite else R.string.xd_lib_favorite),
                            remember(actions, game) { { actions.toggleFavorite(game) } },
                        ),
                        XdHint("LB/RB", stringResource(R.string.xd_hint_sections)),
                        XdHint("≡", stringResource(R.string.xd_hint_menu)),
                    )
                },
            // El botón Y alterna el favorito y se da por consumido.
            onPad = remember(actions, game) { { button: PadButton ->
                (button == PadButton.Y).also { if (it) actions.toggleFavorite(game) }
            } },
        )
    }
}
