/*
 * Acts as the cleanup for a disposable effect: once the effect leaves the composition, it detaches
 * the given observer from the owner's lifecycle.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Removes the lifecycle observer when the effect leaves the composition.
class LifecycleObserverDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    // The owner and observer must be the same pair that was registered.
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
