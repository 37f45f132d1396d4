/*
 * The sheets of a package install: progress while it runs, the overwrite question, and the
 * outcome. Nothing is drawn while idle.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText

/**
 * Maps each install state to one sheet and never changes the state itself: dismissing, cancelling
 * and overwriting are all handed back to the caller. Only ConfirmOverwrite offers
 * onConfirmOverwrite. Done, Failed and ConfirmOverwrite close through onDismiss, while Working
 * cannot be closed at all.
 */
@Composable
fun ContentInstallDialogs(state: ContentInstallState, onDismiss: () -> Unit, onConfirmOverwrite: () -> Unit) {
    val c = Xd.colors
    when (state) {
        // Idle is listed so the when covers every state; it draws nothing, so no sheet is up
        // between installs.
        ContentInstallState.Idle -> Unit
        is ContentInstallState.Working -> XdSheet(onDismiss = {}, title = null, dismissible = false) {
            // The empty onDismiss and dismissible = false keep the user from closing this sheet
            // while the install runs; the message is the only text.
            Text(state.message, style = XdText.label, color = c.fg)
            // Without a progress value this indicator is indeterminate, so it moves but shows no
            // percentage.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = c.acc, trackColor = c.s3)
        }
        is ContentInstallState.ConfirmOverwrite -> XdSheet(
            onDismiss = onDismiss,
            title = stringResource(R.string.ci_already_title),
            footer = {
                XdButton(stringResource(R.string.common_cancel), onDismiss, kind = XdButtonKind.GHOST)
                XdButton(stringResource(R.string.ci_overwrite), onConfirmOverwrite, kind = XdButtonKind.PRIMARY)
            },
        ) {
            // Only the name fills the placeholder of ci_already_text; the state's path is not
            // shown.
            Text(stringResource(R.string.ci_already_text, state.name), style = XdText.body, color = c.fg2)
        }
        is ContentInstallState.Done -> XdSheet(
            onDismiss = onDismiss,
            title = state.message,
            footer = { XdButton(stringResource(R.string.common_ok), onDismiss, kind = XdButtonKind.PRIMARY) },
        ) {}
        is ContentInstallState.Failed -> XdSheet(
            onDismiss = onDismiss,
            title = stringResource(R.string.pf_failed),
            footer = { XdButton(stringResource(R.string.common_ok), onDismiss, kind = XdButtonKind.PRIMARY) },
        ) {
            // Failed shows a fixed title and puts the state's message in the body, while Done uses
            // its message as the title and leaves the body empty.
            Text(state.message, style = XdText.body, color = c.fg2)
        }
    }
}
