/*
 * Returned from a disposable effect so that leaving composition removes the observer from the
 * owner's lifecycle. It must be given the same observer instance that was added.
 */
package fenlefen.compose.ui.drivers

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
