/*
 * Returned from a DisposableEffect, so when the effect leaves composition or restarts, the
 * observer is detached and the view model flushes.
 */
package fenlefen.compose.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import fenlefen.compose.settings.SettingsViewModel

/** Removes the lifecycle observer and flushes any pending write when the host leaves. */
class SettingsDisposable (
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val vm: SettingsViewModel) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        // Runs after removal, so this observer receives no further lifecycle events once the flush
        // begins.
        vm.flush()
    }


}
