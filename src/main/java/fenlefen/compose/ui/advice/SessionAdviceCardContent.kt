/*
 * Renders the body of one advice card: the advice's reason in the secondary foreground colour,
 * followed by a flow row of actions (SessionAdviceFlowContent). Apply, undo and mute state pass
 * straight through to the row without being read here.
 */
package fenlefen.compose.ui.advice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

@Composable
internal fun SessionAdviceCardContent(
    advice: SessionAdvice.Advice,
    colors: XdColors,
    done: Map<String, String>?,
    scope: CoroutineScope,
    doApply: (SessionAdvice.Advice) -> Map<String, String>,
    doUndo: (Map<String, String>) -> Unit,
    mute: (String) -> Unit,
    review: SessionReview,
    onDismiss: () -> Unit,
    applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    leftState: MutableState<List<SessionAdvice.Advice>>,
) {
    Text(adviceReason(advice), color = colors.fg2, style = XdText.bodySm)
    // Items are spaced 10 dp apart within a line and 8 dp between wrapped lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SessionAdviceFlowContent(done, scope, advice, doApply, doUndo, mute, review, onDismiss, applied, leftState)
    }
}
