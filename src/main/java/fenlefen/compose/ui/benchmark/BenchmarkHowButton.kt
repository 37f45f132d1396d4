/*
 * Renders a small button with an info icon whose click only sets the caller's how state to true.
 * Whoever reads that state decides what to show and when to reset it.
 */
package fenlefen.compose.ui.benchmark

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons

@Composable
internal fun BenchmarkHowButton(how: MutableState<Boolean>) {
    // The click lambda is remembered per state object, so recompositions hand XdButton the same
    // instance.
    XdButton(
        label = stringResource(R.string.xd_bm_how),
        onClick = remember(how) { { how.value = true } },
        size = XdButtonSize.SM,
        startIcon = XdIcons.Info,
    )
}
