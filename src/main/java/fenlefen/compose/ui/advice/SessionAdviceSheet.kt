/*
 * The advice sheet after a session: how the session went, one card per advice with apply / undo
 * and mute links, and the sheet-wide ways to silence advice. Muting an advice removes its card;
 * the sheet closes when none is left.
 */
package fenlefen.compose.ui.advice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.sessions.RunState
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

@Composable
fun SessionAdviceSheet(
    review: SessionReview,
    onDismiss: () -> Unit,
    doApply: (SessionAdvice.Advice) -> Map<String, String>,
    doUndo: (Map<String, String>) -> Unit,
    mute: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = Xd.colors
    val leftState = remember(review) { mutableStateOf(review.advice) }
    val applied = remember(review) { mutableStateMapOf<SessionAdvice.Rule, Map<String, String>>() }
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.adv_title),
        subtitle = stringResource(
            when (review.run.state) {
                RunState.FAILED -> R.string.adv_failed
                RunState.INTERRUPTED -> R.string.adv_interrupted
                else -> R.string.adv_ended
            },
            review.name,
        ),
        footer = {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SessionAdviceMuteLinks(onDismiss, mute, review, ctx)
            }
        },
    ) {
        for (advice in leftState.value) {
            XdCard(Modifier.fillMaxWidth(), title = adviceTitle(advice)) {
                SessionAdviceCardContent(advice, colors, applied[advice.rule], scope, doApply, doUndo, mute, review, onDismiss, applied, leftState)
            }
        }
        Text(stringResource(R.string.adv_settings_hint), style = XdText.note, color = colors.fg3)
    }
}
