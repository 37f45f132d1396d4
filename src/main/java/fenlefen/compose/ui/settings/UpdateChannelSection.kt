/*
 * The update channel choice shown on the updater screen: stable, preview or off, kept in the
 * updater's own channel store and written as soon as it changes. Preview is offered only when
 * pre-releases can be shown; a note under the choice says what the chosen channel does.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.updater.UpdateChannel
import fenlefen.compose.updater.channelText
import fenlefen.compose.updater.setUpdateChannel
import fenlefen.compose.updater.updateChannel

/** Stable / preview / off, read from and written to the updater's channel store. */
@Composable
fun XdUpdateChannelOption(showPrereleases: Boolean) {
    val context = LocalContext.current
    var channel by remember { mutableStateOf(updateChannel(context)) }
    val choices = listOfNotNull(UpdateChannel.STABLE, UpdateChannel.PREVIEW.takeIf { showPrereleases }, UpdateChannel.OFF)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        XdSegmented(
            choices.map { it to channelText(it) },
            channel,
            { chosen: UpdateChannel ->
                channel = chosen
                setUpdateChannel(context, chosen)
            },
        )
        Text(
            stringResource(
                when (channel) {
                    UpdateChannel.STABLE -> R.string.upd_stable_note
                    UpdateChannel.PREVIEW -> R.string.upd_preview_note
                    UpdateChannel.OFF -> R.string.upd_off_note
                },
            ),
            style = XdText.small,
            color = Xd.colors.fg3,
        )
    }
}
