/*
 * Renders one patch as a full-width row: a text column with the entry name and an optional
 * subtitle, an enable switch, then a 1dp divider under the row. The subtitle joins the file label,
 * shown only when multi is true, with the entry description, shown only when limit is null.
 * Flipping the switch calls toggle on cards.patches, and nothing happens when patches is null.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fenlefen.compose.patches.PatchEntry
import fenlefen.compose.patches.PatchFile
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdSwitch
import fenlefen.compose.ui.design.XdText

/** One patch entry row: name, optional subtitle (file label and/or
 *  description), an enable switch and a divider below. */
internal class PatchesCardRow(
    private val colors: XdColors,
    private val cards: GameCards,
    private val limit: Int?,
) {

    @Composable
    operator fun invoke(
        file: PatchFile, entry: PatchEntry, multi: Boolean,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) gives the text column all width the switch leaves free, so the switch
            // keeps its own size at the end of the row.
            Column(Modifier.weight(1f)) {
                Text(entry.name, style = XdText.labelSm, color = colors.fg,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)

                // With multi true, limit null and a non-blank description, this gives "label ·
                // desc"; a set limit or a blank description leaves only the label.
                val subtitle = listOfNotNull(
                    if (multi) cards.fileLabel(file) else null,
                    entry.desc?.takeIf { limit == null && it.isNotBlank() },
                )
                // When both parts are absent, no second line is drawn at all.
                if (subtitle.isNotEmpty()) {
                    Text(
                        text = subtitle.joinToString(" · "),
                        style = XdText.tiny,
                        color = colors.fg3,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The switch shows entry.isEnabled as passed in and keeps no local state.
            XdSwitch(
                checked = entry.isEnabled,
                onCheckedChange = { cards.patches?.toggle(file, entry, it) },
                contentDescription = entry.name,
            )
        }
        HorizontalDivider(color = colors.line, thickness = 1.dp)
    }
}
