/*
 * Undoes a lifecycle-observing effect when it leaves composition. It first detaches the observer
 * from the owner's lifecycle, then flushes the per-game settings and the global settings view
 * models. Either flush is skipped when that view model is null.
 */
package fenlefen.compose.ui.game

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import fenlefen.compose.settings.GameSettingsViewModel
import fenlefen.compose.settings.SettingsViewModel

/**
 * Retira el observador del ciclo de vida y vacía ambos editores de ajustes.
 */
private class SettingsDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val settings: GameSettingsViewModel?,
    private val global: SettingsViewModel?,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        settings?.flush()
        global?.flush()
    }
}
