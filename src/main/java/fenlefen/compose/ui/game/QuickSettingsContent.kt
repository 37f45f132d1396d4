/*
 * Shows the quick settings panel for a game when an editor exists, and a fallback when it does
 * not.
 */
package fenlefen.compose.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.XdQuickSettings

private class QuickSettingsContent(
    private val gameEditing: SettingsEditing?,
    private val settings: GameSettingsViewModel?,
    private val links: GameScreenLinks,
    private val pinned: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // Sin editor se muestra [NoSettings] en lugar de los ajustes rápidos.
        val editing = gameEditing
        // NoSettings receives whether settings is null, which separates a missing view model from
        // one that has no editor. pinned.value is read on each recomposition, so changes to the
        // pinned list reach XdQuickSettings.
        if (editing == null) NoSettings(settings == null) else XdQuickSettings(
            editing = editing,
            pinned = pinned.value,
            onDrivers = links.onDrivers,
        )
    }
}
