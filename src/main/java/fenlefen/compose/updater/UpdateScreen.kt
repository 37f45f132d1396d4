/*
 * The updates page: this build and its channel, a check against the feed, and the panel that
 * offers and installs a newer release.
 */
package fenlefen.compose.updater

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSingleScreen

@Composable
fun UpdateScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember { UpdateState() }
    val feed = remember { feedUrl(ctx) != null }
    val colors = Xd.colors
    XdSingleScreen(title = stringResource(R.string.upd_title), onBack = onBack, icon = XdIcons.download) {
        BoxWithConstraints {
            UpdateScreenContent(feed, state, ctx, scope, colors, onBack)
        }
    }
}
