/*
 * Renders the body of one advice card: the advice's reason in the secondary foreground colour,
 * followed by a flow row of actions. The row's content is a SessionAdviceFlowContent built from
 * the same constructor values. Apply, undo and mute state therefore pass straight through this
 * class to the row without being read here.
 */
package fenlefen.compose.ui.advice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowLayoutKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

internal class SessionAdviceCardContent(
    private val advice: SessionAdvice.Advice,
    private val colors: XdColors,
    private val done: Map<String, String>?,
    private val scope: CoroutineScope,
    private val doApply: (SessionAdvice.Advice) -> Map<String, String>,
    private val doUndo: (Map<String, String>) -> Unit,
    private val mute: (String) -> Unit,
    private val review: SessionReview,
    private val onDismiss: () -> Unit,
    private val applied: SnapshotStateMap<SessionAdvice.Rule, Map<String, String>>,
    private val leftState: MutableState<List<SessionAdvice.Advice>>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(xdCard: ColumnScope, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C201@10782L15,201@10777L59,202@10968L1334,202@10857L1445:SessionAdviceHost.kt#vtesjn",
        )
        // Composes unless the flags masked by 17 equal 16 while the composer is skipping; in that
        // case the card body keeps its previous output.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    29085178,
                    changed,
                    -1,
                    "fenlefen.compose.ui.advice.SessionAdviceSheet.<anonymous>.<anonymous>.<anonymous> (SessionAdviceHost.kt:201)",
                )
            }

            // adviceReason is called with the composer, so the reason is resolved inside
            // composition on every pass that is not skipped.
            val reason: String = adviceReason(advice, composer, 0)
            TextKt.Text(
                reason,
                null,
                colors.fg2,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                XdText.bodySm,
                composer,
                0,
                1572864,
                65530,
            )
            // Items are spaced 10 dp apart within a line and 8 dp between wrapped lines.
            FlowLayoutKt.FlowRow(
                null,
                Arrangement.spacedBy(10.dp),
                Arrangement.spacedBy(8.dp),
                0,
                0,
                null,
                ComposableLambdaKt.rememberComposableLambda(
                    -350199009,
                    true,
                    SessionAdviceFlowContent(
                        done,
                        scope,
                        advice,
                        doApply,
                        doUndo,
                        mute,
                        review,
                        onDismiss,
                        applied,
                        leftState,
                    ),
                    composer,
                    54,
                ),
                composer,
                1573296,
                57,
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Reached only when the flags allowed skipping, so no trace event was started and none
            // needs ending.
            composer.skipToGroupEnd()
        }
    }
}
