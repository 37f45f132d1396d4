/*
 * Renders the settings summary card from a list of changed settings, showing each one's current
 * and default value with a reset button on every row. Raw values come from the editing object and
 * pass through valueLabel for display, and resets go back to that same object. The TOML button
 * only runs the supplied callback.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fenlefen.compose.R
import fenlefen.compose.settings.Setting
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText

/**
 * Summary card body — a note when nothing is changed, otherwise every changed
 * setting as an [XdListRow] with a per-row Default reset button, plus the
 * global TOML button.
 */
@Composable
internal fun ColumnScope.SummaryCardContent(
    changed: List<Setting>,
    colors: XdColors,
    onToml: () -> Unit,
    editing: SettingsEditing,
) {
    // The empty-list note does not return early, so the loop below simply emits nothing and
    // the TOML button still appears.
    if (changed.isEmpty()) Text(text = stringResource(R.string.xd_set_summary_all_default),
        color = colors.fg3,
        style = XdText.note)
    // Dividers appear only between rows: with three changed settings, rows 0 and 1 get one,
    // and row 2, the lastIndex, does not.
    changed.forEachIndexed { i, setting ->
        XdListRow(title = settingTitle(setting),
            icon = XdIcons.globe,
            meta = stringResource(R.string.xd_set_summary_value,
                valueLabel(setting, editing.raw(setting)),
                valueLabel(setting, editing.defaultRaw(setting))),
            divider = i < changed.lastIndex,
            trailing = {
                val s = stringResource(R.string.xd_set_summary_default)
                val size = XdButtonSize.SM
                val kind = XdButtonKind.GHOST
                val icon = XdIcons.reset
                val onReset: () -> Unit = { editing.reset(setting) }
                XdButton(label = s, onClick = onReset, kind = kind, size = size, icon = icon)
            })
    }
    XdButton(label = stringResource(R.string.xd_set_toml_global),
        onClick = onToml,
        size = XdButtonSize.SM,
        icon = XdIcons.code)
}
