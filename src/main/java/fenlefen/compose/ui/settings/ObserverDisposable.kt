/*
 * Acts as the cleanup result of a DisposableEffect. On dispose, it removes the lifecycle observer
 * from the owner and then calls the view model's flush.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import fenlefen.compose.settings.GameSettingsViewModel

class ObserverDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver, private val viewModel: GameSettingsViewModel) : DisposableEffectResult {
    override fun dispose() {
        // Removed first, so no later lifecycle event reaches the observer.
        owner.lifecycle.removeObserver(observer)
        viewModel.flush()
    }
}
