/*
 * Full-screen report of a launch that failed: what went wrong, the kind of failure, the last lines
 * of the core's log and the ways on: retry, try again with a fresh context, browse for another
 * game, or share the logs.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.CBackground
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdText

/**
 * Stateless: the screen only renders failure and art, and each button calls its matching callback.
 */
@Composable
fun LaunchFailureScreen(
    failure: LaunchFailure,
    art: File?,
    onBrowse: () -> Unit,
    onRetry: () -> Unit,
    onShareLogs: () -> Unit,
    onTryAgain: () -> Unit,
) {
    val c = Xd.colors
    // BUSY and RECOVERY failures have their own titles; every other kind gets the generic
    // launch-failed title.
    val title = when (failure.kind) {
        LaunchFailure.Kind.BUSY -> stringResource(R.string.xd_fail_busy_title)
        LaunchFailure.Kind.RECOVERY -> stringResource(R.string.xd_fail_recovery_title)
        else -> stringResource(R.string.host_launch_failed)
    }
    // Only DRIVER failures get the driver-specific note; all other kinds share the general note.
    val note = when (failure.kind) {
        LaunchFailure.Kind.DRIVER -> stringResource(R.string.xd_fail_note_driver)
        else -> stringResource(R.string.xd_fail_note)
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Drawn before the column so the text and buttons sit on top of the game's art.
        CBackground(art)
        // The column is at most 640dp wide. It keeps clear of the system bars and cutouts through
        // the safeDrawing insets, and scrolls when the log makes it taller than the screen.
        Column(
            Modifier.widthIn(max = 640.dp).fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = c.fg, style = XdText.h2)
            Text(failure.message, color = c.errText, style = XdText.body)
            Text(note, color = c.fg2, style = XdText.bodySm)
            // The log box is left out entirely when there are no log lines.
            if (failure.log.isNotEmpty()) {
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.s2).padding(12.dp)) {
                    failure.log.forEach { Text(it, color = c.fg2, style = XdText.monoSm) }
                }
            }
            // FlowRow wraps the four buttons onto further lines when the width cannot hold them
            // side by side.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                XdButton(stringResource(R.string.common_retry), onRetry, kind = XdButtonKind.PRIMARY)
                XdButton(stringResource(R.string.host_try_again), onTryAgain)
                XdButton(stringResource(R.string.browse_open), onBrowse, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.host_share_diagnostics), onShareLogs, kind = XdButtonKind.GHOST)
            }
        }
    }
}
