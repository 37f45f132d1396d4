/*
 * Cleanup for a lifecycle observation, returned from a disposable effect: it detaches the
 * observer, then flushes the settings model.
 */
package fenlefen.compose.ui.controls

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import fenlefen.compose.settings.SettingsViewModel

class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val model: SettingsViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first so no lifecycle event arrives during the flush.
        owner.lifecycle.removeObserver(observer)
        model.flush()
    }
}
