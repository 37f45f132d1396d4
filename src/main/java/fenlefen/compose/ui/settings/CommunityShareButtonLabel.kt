/*
 * The label of the community share buttons.
 */
package fenlefen.compose.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R

@Composable
internal fun communityShareButtonLabel() {
    Text(stringResource(R.string.comm_share))
}
