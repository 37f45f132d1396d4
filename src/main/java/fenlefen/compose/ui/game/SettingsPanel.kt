/*
 * The settings panel of the game page: one XdSettingsPanel per settings group (or only the
 * filtered group), sharing one panel state. The first group carries the scope toggle and the
 * page-wide actions (presets, reset, TOML). Also the quick-settings body of the page.
 */
package fenlefen.compose.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.Setting
import fenlefen.compose.settings.SettingCatalog
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.SettingsPanelState
import fenlefen.compose.ui.settings.XdQuickSettings
import fenlefen.compose.ui.settings.XdSettingsPanel
import fenlefen.compose.ui.settings.groupTitle

/** Page-wide actions of the settings panel; [onOpenSettings] null hides the link. */
class SettingsActions(
    val onReset: () -> Unit,
    val onPresets: () -> Unit,
    val onOpenSettings: (() -> Unit)?,
    val onToml: () -> Unit,
)

/**
 * The groups of [catalog] (only [groupFilter] when set), each as an [XdSettingsPanel]. Presets and
 * reset act on the game's overrides, so they are offered only while the game scope is edited.
 */
@Composable
internal fun SettingsPanel(
    editing: SettingsEditing,
    state: SettingsPanelState,
    catalog: List<Setting>,
    groupFilter: SettingGroup?,
    pinned: List<String>,
    onPinnedChange: (List<String>) -> Unit,
    scopeToggle: (@Composable () -> Unit)?,
    actions: SettingsActions,
) {
    val groups = groupFilter?.let { listOf(it) }
        ?: SettingCatalog.groups.filter { g -> catalog.any { SettingCatalog.meta(it).group == g } }
    Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
        groups.forEachIndexed { i, group ->
            val first = i == 0
            XdSettingsPanel(
                editing = editing,
                panel = state,
                pinned = pinned,
                onPinned = onPinnedChange,
                group = group,
                title = groupTitle(group),
                onPresets = actions.onPresets.takeIf { first && editing.forGame },
                onLayerDump = actions.onToml.takeIf { first },
                onResetAll = actions.onReset.takeIf { first && editing.forGame },
                onDrivers = actions.onOpenSettings,
                scopeSwitch = scopeToggle.takeIf { first },
            )
        }
    }
}

/** The pinned quick settings of the game, or the no-settings note. */
@Composable
internal fun quickContent(
    gameEditing: SettingsEditing?,
    settings: GameSettingsViewModel?,
    links: GameScreenLinks,
    pinned: List<String>,
) {
    if (gameEditing == null) {
        NoSettings(settings == null)
    } else {
        XdQuickSettings(editing = gameEditing, pinned = pinned, onDrivers = links.onDrivers)
    }
}
