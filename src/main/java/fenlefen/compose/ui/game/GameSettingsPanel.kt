/*
 * Renders one settings group on the game screen by handing the editing session, panel state and
 * callbacks to XdSettingsPanel. The callbacks only write to MutableState objects that the caller
 * owns: presets open, layer dump open and the selected section. The caller's dialogs and
 * navigation react to those writes on recomposition. invoke must run inside composition. Without
 * an editing session it shows NoSettings instead.
 */
package fenlefen.compose.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import fenlefen.compose.data.Game
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingGroup
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.SettingsPanelState
import fenlefen.compose.ui.settings.XdSettingsPanel

/**
 * Settings panel for one group on the game screen. Presets are offered only
 * while the game's own settings are edited, not the global ones.
 */
internal class GameSettingsPanel(
    private val editing: SettingsEditing?,
    private val settings: GameSettingsViewModel?,
    private val panel: SettingsPanelState,
    private val onPinned: (List<String>) -> Unit,
    private val game: Game,
    private val resetAll: () -> Unit,
    private val links: GameScreenLinks,
    private val scopeSwitch: @Composable () -> Unit,
    private val controller: Boolean,
    private val sectionState: MutableState<String>,
    private val pinnedState: MutableState<List<String>>,
    private val presetsOpenState: MutableState<Boolean>,
    private val tomlOpenState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(group: SettingGroup) {
        // NoSettings is told whether the view model is missing as well, so it can tell a missing
        // view model apart from a missing editing session.
        if (this.editing == null) {
            NoSettings(this.settings == null)
            return
        }
        val editing = this.editing
        val panel = this.panel
        XdSettingsPanel(
            editing = editing, panel = panel,
            pinned = pinnedState.value, onPinned = onPinned,
            group = group, title = game.name,
            onPresets = if (panel.editGlobal) null else {
                // remember keeps one lambda instance across recompositions, so XdSettingsPanel
                // gets a stable callback.
                remember { { presetsOpenState.value = true } }
            },
            onLayerDump = remember { { tomlOpenState.value = true } },
            onResetAll = resetAll,
            onDrivers = links.onDrivers,
            scopeSwitch = scopeSwitch,
            // Controllers get no group-selection callback; touch selects sections.
            onGroupSelected = if (controller) {
                null
            } else {
                // Keyed on sectionState, so a new state object gets a new lambda. The chosen group
                // is stored under its section key from GameSections.group.
                remember(sectionState) {
                    { g: SettingGroup -> sectionState.value = GameSections.group(g) }
                }
            },
        )
    }
}
