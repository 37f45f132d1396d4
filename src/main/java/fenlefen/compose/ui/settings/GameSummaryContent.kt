/*
 * Draws the per-game section of the settings summary from a map of game key to that game's
 * overridden setting values. When the map is empty it shows a single note. Otherwise it emits one
 * XdListRow per entry, in the map's iteration order, naming the game through SettingsLinks and
 * listing the titles of the settings that SettingsSchema recognises. Each row's trailing and media
 * slots are further composable bodies built from the same links and game key.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText

/** Body of the summary's per-game card: one row per game with the titles of its overridden settings. */
@Composable
internal fun ColumnScope.GameSummaryContent(
    gameValues: Map<String, Map<String, String>>,
    colors: XdColors,
    links: SettingsLinks,
) {
    if (gameValues.isEmpty()) {
        Text(
            text = stringResource(R.string.xd_set_summary_no_games),
            color = colors.fg3,
            style = XdText.note,
        )
    }
    // The loop runs zero times on an empty map, so the note above is then the only
    // content. Keys that SettingsSchema.byKey does not know are dropped silently, so a
    // game whose keys are all unknown still gets a row, with an empty description.
    gameValues.entries.forEachIndexed { index, (key, map) ->
        val overridden =
            map.keys.mapNotNull { k -> SettingsSchema.byKey[k] }.map { it.settingTitle() }
        // With six known titles, the description is the first four joined by " · ",
        // followed by " · +2". The divider is drawn under every row except the last. The
        // raw game key becomes the title when gameName returns null.
        XdListRow(
            title = links.gameName(key) ?: key,
            // At most four titles, then the count of the rest.
            meta =
                overridden.take(4).joinToString(" · ") +
                    if (overridden.size > 4) " · +${overridden.size - 4}" else "",
            trailing = { GameSettingsRow(links, key) },
            divider = index < gameValues.size - 1,
            lead = { GameThumbContent(links, key) },
        )
    }
}
