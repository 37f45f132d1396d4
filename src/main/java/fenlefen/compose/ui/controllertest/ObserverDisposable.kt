/*
 * Ends a lifecycle observation when the effect is disposed and then flushes the settings model.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import fenlefen.compose.settings.SettingsViewModel

internal class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val model: SettingsViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        // The observer is removed before flush, so no later lifecycle event reaches it after the
        // final flush.
        owner.lifecycle.removeObserver(observer)
        model.flush()
    }
}
