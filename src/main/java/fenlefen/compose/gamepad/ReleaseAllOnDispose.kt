/*
 * Releases all gamepad input through the emitter when the effect is disposed.
 */
package fenlefen.compose.gamepad

import androidx.compose.runtime.DisposableEffectResult

class ReleaseAllOnDispose(private val emitter: GamepadEmitter) : DisposableEffectResult {
    override fun dispose() { emitter.releaseAll() }
}
