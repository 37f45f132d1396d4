/*
 * Builds one advice's action row inside a flow layout. When done is null it shows an Apply button;
 * otherwise it shows an "applied" badge and an Undo button, and in both cases two mute links
 * follow. Apply runs doApply in the coroutine scope and stores the returned map in applied under
 * the advice's rule. Undo hands done to doUndo and then removes that rule's entry. Both mute links
 * call mute with a key, then shrink leftState and dismiss once it is empty.
 */
package fenlefen.compose.ui.advice

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import fenlefen.compose.R
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdLink

@Composable
internal fun FlowRowScope.SessionAdviceFlowContent(
    done: Map<String, String>?,
    scope: CoroutineScope,
    advice: SessionAdvice.Advice,
    doApply: (SessionAdvice.Advice) -> Map<String, String>,
    doUndo: (Map<String, String>) -> Unit,
    mute: (String) -> Unit,
    review: SessionReview,
    onDismiss: () -> Unit,
    applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    leftState: MutableState<List<SessionAdvice.Advice>>,
) {
    if (done == null) {
        // launch returns at once; the map doApply returns is written into applied, a snapshot
        // map, so readers see the new entry.
        XdButton(
            stringResource(R.string.adv_apply),
            { scope.launch { applied[advice.rule] = doApply(advice) } },
            kind = XdButtonKind.PRIMARY,
            size = XdButtonSize.SM,
            icon = XdIcons.check,
        )
    } else {
        XdBadge(stringResource(R.string.adv_applied), Modifier.align(Alignment.CenterVertically), BadgeTone.OK)
        // doUndo runs before the entry is removed; if it throws, the rule stays in applied.
        XdButton(
            stringResource(R.string.xd_undo),
            { scope.launch { doUndo(done); applied.remove(advice.rule) } },
            kind = XdButtonKind.GHOST,
            size = XdButtonSize.SM,
            icon = XdIcons.reset,
        )
    }
    // Drop this advice from the remaining ones; close the sheet once none are left. List minus
    // removes only the first element equal to advice.
    val drop = {
        leftState.value = leftState.value - advice
        if (leftState.value.isEmpty()) onDismiss()
    }
    XdLink(
        stringResource(R.string.adv_mute_here),
        { mute(SessionAdvice.ruleKey(advice.rule, review.titleId)); drop() },
        Modifier.align(Alignment.CenterVertically),
    )
    // The rule's own id, with no title part, mutes it everywhere.
    XdLink(
        stringResource(R.string.adv_mute_rule),
        { mute(advice.rule.id); drop() },
        Modifier.align(Alignment.CenterVertically),
    )
}
