/*
 * Draws a text button that passes the current name, note and result from three mutable states to
 * onShare. It is enabled only when the draft has an upload.
 */
package fenlefen.compose.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import fenlefen.compose.community.CommunityConfigs
import fenlefen.compose.compatibility.CompatStatus

@Composable
internal fun CommunityShareButton(
    onShare: (String, String, CompatStatus) -> Unit,
    shareName: MutableState<String>,
    shareNote: MutableState<String>,
    shareResult: MutableState<CompatStatus>,
    share: CommunityConfigs.Draft?,
) {
    // A null draft or a draft whose upload is null disables the button.
    val enabled = share?.upload != null
    // Keyed on the state holders rather than their values, so the lambda reads each .value at
    // click time and sends the latest input.
    val onClick = remember(onShare, shareName, shareNote, shareResult) {
        {
            onShare(
                shareName.value,
                shareNote.value,
                shareResult.value,
            )
        }
    }
    TextButton(
        onClick = onClick,
        enabled = enabled
    ) {
        communityShareButtonLabel()
    }
}
