/*
 * Renders the header row of an available-release card as FlowRow children: a heading, then
 * optional badges and a size note, each centred vertically within its line so items of different
 * heights align when the row wraps. All input comes through the constructor, and Content must be
 * called inside a FlowRow content lambda to get its FlowRowScope receiver.
 */
package fenlefen.compose.updater

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

/** Title, preview badge, short SHA-256 chip and file size on the card header row. */
internal class AvailableCardMeta(
    private val release: FeedRelease,
    private val colors: XdColors,
    private val asset: ReleaseAsset?,
    private val context: Context,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Falls back to the tag name when the feed gives no title, so the row always has a
        // heading.
        Text(
            text = release.title ?: release.tagName,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = colors.fg,
            style = XdText.h2,
        )
        if (release.prerelease) {
            XdBadge(
                stringResource(R.string.upd_preview).lowercase(),
                modifier = Modifier.align(Alignment.CenterVertically),
                tone = BadgeTone.WARN,
            )
        }
        asset?.sha256?.let { hash ->
            // First seven characters of the asset's digest.
            XdBadge(hash.take(7), modifier = Modifier.align(Alignment.CenterVertically))
        }
        // A null asset hides both the hash chip and the size, while an asset with no digest still
        // shows its size.
        asset?.let {
            Text(
                text = Formatter.formatShortFileSize(context, it.size),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = colors.fg3,
                style = XdText.note,
            )
        }
    }
}
