/*
 * Lazy-list item that draws a browser row with the back icon and the up label. Tapping it just
 * calls the goUp callback it was given, which decides what going up does.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdIcons

/** The row that goes up one folder. */
internal class GoUpItem(
    private val goUp: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        BrowserRow(
            XdIcons.back,
            stringResource(R.string.browse_up),
            null,
            true,
            onClick = { goUp() },
        )
    }
}
