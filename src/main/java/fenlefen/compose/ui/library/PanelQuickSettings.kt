/*
 * The pinned settings of one game, shown in the library's detail panel. Edits go to the game's
 * overrides and are flushed when the panel leaves the composition.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.ui.settings.GameSettingsEditing
import fenlefen.compose.ui.settings.XdQuickSettings

/** The settings [pinned] (keys) of [vm]'s title, editable in place. */
@Composable
internal fun PanelQuickSettings(vm: GameSettingsViewModel, pinned: List<String>) {
    val overrides by vm.overrides.collectAsStateWithLifecycle()
    val inheritedRevision by vm.inheritedRevision.collectAsStateWithLifecycle()
    // inheritedRevision only keys the editing, so inherited rows follow a reload of the global file.
    val editing = remember(vm, overrides, inheritedRevision) { GameSettingsEditing(vm, overrides) }
    DisposableEffect(vm) { GameSettingsDisposable(vm) }
    XdQuickSettings(editing, pinned, null)
}
