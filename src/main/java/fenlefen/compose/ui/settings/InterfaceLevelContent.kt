/*
 * Lays out the interface card's body: the input mode option, then the setting level option, which
 * shows and updates the level held in the shared SettingsPanelState.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.remember
import fenlefen.compose.settings.SettingLevel

/** Body of the interface card: the input mode and setting level options. */
@Composable
internal fun ColumnScope.InterfaceLevelContent(panelLevel: SettingsPanelState) {
    InputModeOption()
    // Keying remember on panelLevel keeps one callback instance while the same state
    // object is passed in, and makes a new one if it changes. Selecting a level writes it
    // straight back to panelLevel.level.
    SettingLevelOption(
        level = panelLevel.level,
        onSelect = remember(panelLevel) { { level: SettingLevel -> panelLevel.level = level } },
    )
}
