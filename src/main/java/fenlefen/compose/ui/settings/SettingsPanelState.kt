/*
 * UI state of a settings panel, kept in snapshot state so the screens (and snapshotFlow) see each
 * change: the interface level, whether the game page edits the global scope, the row filter and
 * the per-game index category that is open.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fenlefen.compose.settings.SettingLevel
import fenlefen.compose.settings.SettingsCategory

/** Which rows a panel lists (xd_set_filter_*). */
enum class SettingsViewMode { ALL, CHANGED, PINNED, LIVE, NEW }

class SettingsPanelState(level: SettingLevel) {
    var level: SettingLevel by mutableStateOf(level)
    var editGlobal: Boolean by mutableStateOf(false)
    var viewMode: SettingsViewMode by mutableStateOf(SettingsViewMode.ALL)
    var category: SettingsCategory? by mutableStateOf(null)
}
