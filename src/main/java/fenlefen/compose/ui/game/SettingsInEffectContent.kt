/*
 * Shows the settings lines of a run as a column of small monospace texts, or one of two notes in
 * the fg3 colour. One note is used when lines is null and a different one when the list is empty,
 * so unknown settings and no settings stay apart. Content extends ColumnScope and must run inside
 * a column.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdText

/**
 * The settings lines of a run, one text per line, or a note when they are
 * unknown (null) or empty.
 */
@Suppress("FunctionName")
internal class SettingsInEffectContent(private val lines: List<String>?, private val colors: XdColors) {
    @Composable
    fun ColumnScope.Content() {
        if (lines == null) {
            Text(
                stringResource(R.string.xd_perf_settings_unknown),
                style = XdText.note,
                color = colors.fg3,
            )
        } else if (lines.isEmpty()) {
            // An empty list is known to hold no settings, which is why it gets its own note rather
            // than the unknown one.
            Text(
                stringResource(R.string.xd_perf_settings_none),
                style = XdText.note,
                color = colors.fg3,
            )
        } else {
            // Lines are spaced 4 dp apart and drawn in fg2.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                for (line in lines)
                    // Each entry gets its own Text in list order, so duplicate lines appear twice.
                    Text(line, style = XdText.monoSm, color = colors.fg2)
            }
        }
    }
}
