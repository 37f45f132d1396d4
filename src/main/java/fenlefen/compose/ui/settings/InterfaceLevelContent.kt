/*
 * Lays out the interface card's body: the input mode option, then the setting level option, which
 * shows and updates the level held in the shared SettingsPanelState.
 */
package fenlefen.compose.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import fenlefen.compose.settings.SettingLevel

/** Body of the interface card: the input mode and setting level options. */
internal class InterfaceLevelContent(private val panelLevel: SettingsPanelState) :
    (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        if (changed and 0x11 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    192741740,
                    changed,
                    -1,
                    "fenlefen.compose.ui.settings.Summary.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:277)",
                )
            }
            InputModeOption()
            // Keying remember on panelLevel keeps one callback instance while the same state
            // object is passed in, and makes a new one if it changes. Selecting a level writes it
            // straight back to panelLevel.level.
            SettingLevelOption(
                level = panelLevel.level,
                onSelect = remember(panelLevel) { { level: SettingLevel -> panelLevel.level = level } },
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
