/*
 * Binds one settings group's detail panel to shared screen state. It reads the pinned list from a
 * MutableState and gives the panel callbacks that set the TOML-open flag or the setting whose
 * overriding sheet is shown.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingGroup

/** The detail panel for one [SettingGroup], wired to the screen's state and links. */
internal class SettingsPanelFor (
    private val editing: GlobalSettingsEditing,
    private val panel: SettingsPanelState,
    private val onPinned: (List<String>) -> Unit,
    private val links: SettingsLinks,
    private val jump: (SettingGroup) -> Unit,
    private val pinnedDelegate: MutableState<List<String>>,
    private val tomlOpenDelegate: MutableState<Boolean>,
    private val overridingOfDelegate: MutableState<Setting?>) {
    @Composable
    operator fun invoke(group: SettingGroup) {
        // A delegated read, so this composable recomposes when the pinned list changes.
        val pinned by pinnedDelegate
        // Both remember blocks have no keys, so each keeps its first lambda at this call site and
        // writes through the MutableState objects captured then.
        XdSettingsPanel(
            editing = editing,
            panel = panel,
            pinned = pinned,
            onPinned = onPinned,
            group = group,
            onLayerDump = remember { { tomlOpenDelegate.value = true } },
            onDrivers = links.onDrivers,
            onOverridingOf = remember { { setting: Setting -> overridingOfDelegate.value = setting } },
            onJump = jump,
        )
    }

}
