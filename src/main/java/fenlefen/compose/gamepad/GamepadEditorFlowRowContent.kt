/*
 * Draws the gamepad editor's toolbar into a flow row, every control sharing one vertically
 * centered modifier. Orientation, snap and grouping controls only flip shared MutableState flags
 * that the caller owns. The per-game chip and reset build a new config and pass it to commit
 * together with the shared history and undo flag, which is the same trio the undo button hands to
 * undo. Cancel calls onDone directly, while save-and-quit hands onDone, the toast and the working
 * state to save.
 */
package fenlefen.compose.gamepad

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdChip
import fenlefen.compose.ui.design.XdIconButton
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdToastState

/**
 * All state arrives through the constructor, so the caller only has to supply the FlowRowScope
 * when invoking it.
 */
internal class GamepadEditorFlowRowContent(
    private val titleId: String?,
    private val gameName: String?,
    private val perGame: Boolean,
    private val workingState: MutableState<GamepadConfigDto>,
    private val history: EditHistory<GamepadConfigDto>,
    private val canUndoState: MutableState<Boolean>,
    private val base: List<OnScreenControl>,
    private val editScope: String?,
    private val context: Context,
    private val onDone: () -> Unit,
    private val scope: CoroutineScope,
    private val controller: GamepadController,
    private val landscapeState: MutableState<Boolean>,
    private val snapState: MutableState<Boolean>,
    private val groupedState: MutableState<Boolean>,
    private val layoutsOpenState: MutableState<Boolean>,
    private val globalsOpenState: MutableState<Boolean>,
    private val toast: XdToastState,
    private val collapsedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        // align is only reachable inside FlowRowScope, so the modifier is built once here and
        // reused by every control.
        val barMod = with(flowRowScope) { Modifier.align(Alignment.CenterVertically) }
        // The pair maps true to landscape and false to portrait, and landscapeState decides which
        // layout the per-game chip and reset below act on.
        XdSegmented(listOf(true to stringResource(R.string.ge_landscape), false to stringResource(R.string.ge_portrait)), landscapeState.value, { landscapeState.value = it }, barMod, compact = true)
        XdChip(stringResource(R.string.ge_snap), snapState.value, { snapState.value = !snapState.value }, modifier = barMod)
        XdChip(stringResource(R.string.ge_group), groupedState.value, { groupedState.value = !groupedState.value }, modifier = barMod)
        if (titleId != null) {
            // When gameName is null the label falls back to a generic this-game string.
            val detail = gameName?.let { stringResource(R.string.xd_te_only_game, it) } ?: stringResource(R.string.ge_this_game)
            // Per-game chip: drops this title's own layout, or forks one from the base controls.
            XdChip(detail, perGame, { val next = if (perGame) withoutOwnLayout(workingState.value, titleId, landscapeState.value) else withLayout(workingState.value, titleId, landscapeState.value, base.toDto().preserving(workingState.value.layoutFor(null, landscapeState.value))); commit(history, workingState, canUndoState, next) }, modifier = barMod)
        }
        Bar(barMod)
        // Stays disabled until canUndoState turns true.
        XdIconButton(XdIcons.reset, stringResource(R.string.xd_undo), { undo(history, workingState, canUndoState) }, modifier = barMod, enabled = canUndoState.value, size = 34.dp)
        // These buttons only set their open flags to true and leave closing to whoever reads those
        // states.
        XdButton(stringResource(R.string.lp_title), { layoutsOpenState.value = true }, barMod, XdButtonKind.GHOST, XdButtonSize.SM)
        XdButton(stringResource(R.string.ge_globals), { globalsOpenState.value = true }, barMod, XdButtonKind.GHOST, XdButtonSize.SM)
        XdButton(stringResource(R.string.ge_reset), {
            // The default layout for the current orientation is rebuilt, keeping what preserving
            // takes from the existing editScope layout, and stored back under editScope.
            commit(history, workingState, canUndoState, withLayout(workingState.value, editScope, landscapeState.value, defaultLayout(landscapeState.value).toDto().preserving(workingState.value.layoutFor(editScope, landscapeState.value))))
            // context.getString is used because stringResource cannot be called inside a
            // non-composable click lambda.
            toast.show(context.getString(R.string.xd_te_reset_done))
        }, barMod, XdButtonKind.GHOST, XdButtonSize.SM)
        // Collapse only sets the flag, and nothing in this row clears it.
        XdIconButton(XdIcons.chevD, stringResource(R.string.xd_te_collapse), { collapsedState.value = true }, modifier = barMod, size = 34.dp)
        Bar(barMod)
        // Cancel skips save, so working edits are not passed on.
        XdButton(stringResource(R.string.common_cancel), onDone, barMod, XdButtonKind.GHOST, XdButtonSize.SM)
        XdButton(stringResource(R.string.ge_save_quit), { save(scope, controller, onDone, toast, context, workingState) }, barMod, XdButtonKind.PRIMARY, XdButtonSize.SM)
    }
}
