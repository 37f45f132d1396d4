/*
 * Serves as the cleanup result of a DisposableEffect, undoing a lifecycle observer registration
 * made elsewhere.
 */
package fenlefen.compose.ui.advice

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Detaches [observer] from [owner]'s Lifecycle when the enclosing
 * effect leaves composition.
 */
class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without this removal the observer keeps receiving lifecycle events after the composable
        // is gone.
        owner.lifecycle.removeObserver(observer)
    }
}
