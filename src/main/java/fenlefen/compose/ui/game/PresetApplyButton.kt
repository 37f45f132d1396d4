/*
 * A button that writes one preset's values into the current edit, then shows a toast with an undo
 * action. When changes is zero, the preset adds nothing: the button gets the "already" label and
 * ghost style, and it is disabled.
 */
package fenlefen.compose.ui.game

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsSchema
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdToastState
import fenlefen.compose.ui.settings.SettingsEditing
import fenlefen.compose.ui.settings.SettingsPreset

internal class PresetApplyButton(
    private val changes: Int,
    private val vm: GameSettingsViewModel,
    private val preset: SettingsPreset,
    private val editing: SettingsEditing,
    private val toast: XdToastState,
    private val context: Context,
    private val gameName: String,
) {
    @Composable
operator fun invoke() {
    val label = stringResource(if (changes > 0) R.string.xd_preset_apply else R.string.xd_preset_already)
    val kind = if (changes > 0) XdButtonKind.SECONDARY else XdButtonKind.GHOST
    // The keys cover every captured value, so the click handler is rebuilt whenever any of them
    // changes.
    val onApply = remember(vm, preset, editing, toast, context, gameName) { {
        // The overrides are captured before any write; undo passes this snapshot to vm.restore.
        val before = vm.overrides.value
        for ((key, v) in preset.values) {
            // Preset keys that are not in SettingsSchema.byKey are skipped silently.
            val setting = SettingsSchema.byKey[key] ?: continue
            editing.set(setting, v)
        }
        toast.show(context.getString(R.string.xd_preset_applied, context.getString(preset.title), gameName),
            context.getString(R.string.xd_undo)) { vm.restore(before) }
    } }
    XdButton(label, onApply, kind = kind, size = XdButtonSize.SM, enabled = changes > 0)
}
}
