/*
 * The two interface choices of the settings summary and the first-run assistant: how many options
 * the settings show (level) and whether the interface follows touch or a controller (input mode).
 * Each writes its store as soon as it changes.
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
import fenlefen.compose.settings.SettingLevel
import fenlefen.compose.settings.SettingLevelStore
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.InputModeStore
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdSegmented
import fenlefen.compose.ui.design.XdText

/**
 * Lays out one choice as a title, the control the caller passes in, and a line of small, dimmer
 * text below it, spaced 6 dp apart, so both options below share one look.
 */
@Composable
private fun ChoiceBlock(title: String, sub: String, segmented: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = XdText.label, color = Xd.colors.fg)
        segmented()
        Text(sub, style = XdText.small, color = Xd.colors.fg3)
    }
}

/** The settings level; the choice is stored, then passed to [onSelect]. */
@Composable
fun SettingLevelOption(level: SettingLevel, onSelect: (SettingLevel) -> Unit) {
    // The context is read here during composition because the selection callback runs later,
    // outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    ChoiceBlock(
        stringResource(R.string.xd_app_level),
        stringResource(
            when (level) {
                // The text under the control describes the level passed in, so it only changes
                // once the caller passes the new level back in after onSelect.
                SettingLevel.ESSENTIAL -> R.string.xd_app_level_essential_sub
                SettingLevel.ADVANCED -> R.string.xd_app_level_advanced_sub
                SettingLevel.ALL -> R.string.xd_app_level_all_sub
            },
        ),
    ) {
        // Each pair is a level and its label, and the second argument marks the level shown as
        // selected.
        XdSegmented(
            listOf(
                SettingLevel.ESSENTIAL to stringResource(R.string.xd_set_level_essential),
                SettingLevel.ADVANCED to stringResource(R.string.xd_set_level_advanced),
                SettingLevel.ALL to stringResource(R.string.xd_set_level_all),
            ),
            level,
            { chosen: SettingLevel ->
                SettingLevelStore.write(context, chosen)
                // The store is written first, so the stored level is already the new one by the
                // time the caller is told of it.
                onSelect(chosen)
            },
        )
    }
}

/** Touch, controller or automatic interface, read from and written to [InputModeStore]. */
@Composable
fun InputModeOption() {
    val context = LocalContext.current
    // The mode is read from the store once, when this option enters the composition, and from then
    // on the local state drives the control and its subtitle.
    var mode by remember { mutableStateOf(InputModeStore.read(context)) }
    ChoiceBlock(
        stringResource(R.string.xd_app_input_mode),
        stringResource(
            when (mode) {
                // As with the level, the subtitle follows the current mode, here the local one, so
                // it switches on the same tap.
                InputMode.AUTO -> R.string.xd_app_input_auto_sub
                InputMode.CONTROLLER -> R.string.xd_app_input_controller_sub
                InputMode.TOUCH -> R.string.xd_app_input_touch_sub
            },
        ),
    ) {
        XdSegmented(
            listOf(
                InputMode.AUTO to stringResource(R.string.xd_app_input_auto),
                InputMode.TOUCH to stringResource(R.string.xd_app_input_touch),
                InputMode.CONTROLLER to stringResource(R.string.xd_app_input_controller),
            ),
            mode,
            { chosen: InputMode ->
                mode = chosen
                // The local state is set before the write, so the control and its subtitle redraw
                // with the choice whatever the write does.
                InputModeStore.write(context, chosen)
            },
        )
    }
}
