/*
 * Acts as the cleanup for a disposable effect: when the effect leaves the composition, it calls
 * flush on the given game settings view model.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.DisposableEffectResult
import fenlefen.compose.settings.GameSettingsViewModel

// Flushes the game settings when the effect leaves the composition.
class GameSettingsDisposable(private val vm: GameSettingsViewModel) : DisposableEffectResult {
  override fun dispose() {
    vm.flush()
  }
}
