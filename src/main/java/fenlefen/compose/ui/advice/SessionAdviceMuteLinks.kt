/*
 * Builds the sheet-wide row of three links that silence advice at different reach: quieting until
 * restart, muting the current title, and setting the advice mode to NEVER. Each handler makes its
 * preference change first and then calls onDismiss, so the sheet closes whichever link is used.
 */
package fenlefen.compose.ui.advice

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.ui.design.XdLink

@Composable
internal fun FlowRowScope.SessionAdviceMuteLinks(
    onDismiss: () -> Unit,
    mute: (String) -> Unit,
    review: SessionReview,
    context: Context,
) {
    XdLink(stringResource(R.string.adv_quiet), {
        SessionAdvicePrefs.setQuietUntilRestart(true)
        onDismiss()
    })
    // Unlike the per-advice mute links, this does not trim the remaining advice: it dismisses at once.
    XdLink(stringResource(R.string.adv_mute_game), {
        mute(SessionAdvice.gameKey(review.titleId))
        onDismiss()
    })
    XdLink(stringResource(R.string.adv_never), {
        SessionAdvicePrefs.setMode(context, SessionAdvice.Mode.NEVER)
        onDismiss()
    })
}
