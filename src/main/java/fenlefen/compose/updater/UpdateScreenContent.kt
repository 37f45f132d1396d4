/*
 * Builds the updater screen body as a main column with a card and channel option, plus a side
 * column holding UpdatePanel. The card header mixes app name, version and, with a feed, the
 * current update channel and the time of the last check, both read from context. Only with a feed
 * does a check button appear, which calls state.check with the passed scope; without a feed an
 * info note is shown instead.
 */
package fenlefen.compose.updater

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.R
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdLogo
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTwoColumns
import fenlefen.compose.ui.settings.XdUpdateChannelOption

/**
 * Extends BoxWithConstraintsScope so maxWidth is readable when choosing between one and two
 * columns.
 */
@Composable
internal fun BoxWithConstraintsScope.UpdateScreenContent(
    feed: Boolean,
    state: UpdateState,
    context: Context,
    scope: CoroutineScope,
    colors: XdColors,
    onBack: () -> Unit,
) {
    // Two columns only when the available width exceeds 760dp
    XdTwoColumns(
        wide = maxWidth > 760.dp,
        left = {
            XdCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    XdLogo(46.dp)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        val appName = stringResource(R.string.app_name)
                        val appVer = releaseVersion.orEmpty()
                        Text(
                            text = appName + " " + appVer,
                            color = colors.fg,
                            style = XdText.h2,
                        )
                        // At most nine characters of the version.
                        val ver = appVer.take(9)
                        // Without a feed the subtitle only names the version; with one it also
                        // fills in the channel and last-check time.
                        val sub = if (!feed) {
                            stringResource(R.string.xd_up_hero_no_feed, ver)
                        } else {
                            stringResource(
                                R.string.xd_up_hero_line,
                                ver,
                                channelText(updateChannel(context)),
                                lastUpdateCheck(context)?.let {
                                    // Reports the stored check time relative to now at minute
                                    // resolution, so a check under a minute old still reads in
                                    // whole minutes; a null time uses the xd_lib_never string
                                    // instead.
                                    DateUtils.getRelativeTimeSpanString(
                                        it,
                                        System.currentTimeMillis(),
                                        DateUtils.MINUTE_IN_MILLIS,
                                    ).toString()
                                } ?: stringResource(R.string.xd_lib_never),
                            )
                        }
                        Text(
                            text = sub,
                            color = colors.fg3,
                            style = XdText.small,
                        )
                    }
                }
                if (feed) {
                    // The label tracks state.checking, so it switches to the checking text for the
                    // whole check.
                    val checkLabelRes = if (state.checking) {
                        R.string.xd_up_checking
                    } else {
                        R.string.xd_up_check_now
                    }
                    // Keyed on state, context and scope, the click lambda is rebuilt only when one
                    // of them changes, so XdButton gets the same onClick across recompositions.
                    val onCheckNow = remember(state, context, scope) {
                        {
                            state.check(context, scope)
                        }
                    }
                    // Clicks are blocked while a check runs and while state.stage is non-null, so
                    // no second check can start on top of an active stage.
                    XdButton(
                        label = stringResource(checkLabelRes),
                        onClick = onCheckNow,
                        size = XdButtonSize.SM,
                        icon = XdIcons.refresh,
                        enabled = !state.checking && state.stage == null,
                    )
                }
            }
            if (!feed) {
                // Shown beneath the card only when there is no feed, in place of the check button.
                XdNote(
                    text = stringResource(R.string.xd_up_no_feed),
                    tone = NoteTone.INFO,
                )
            }
            XdUpdateChannelOption(showPrereleases = feed)
        },
        right = {
            UpdatePanel(state = state, onBack = onBack)
        },
    )
}
