/*
 * Stops all controller-test input when the effect leaves composition, by detaching both the
 * gamepad capture and every sensor listener.
 */
package fenlefen.compose.ui.controllertest

import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.input.InputManager
import androidx.compose.runtime.DisposableEffectResult
import java.util.HashMap
import kotlin.Pair
import fenlefen.compose.gamepad.GamepadCapture

internal class ControllerListenerDisposable(
    private val input: InputManager,
    private val listener: ControllerTestListener,
    private val gyroListeners: HashMap<Int, Pair<SensorManager, SensorEventListener>>,
) : DisposableEffectResult {

    override fun dispose() {
        // The shared capture listener is cleared first, so the test screen gets no further gamepad
        // input.
        GamepadCapture.listener = null
        input.unregisterInputDeviceListener(listener)
        // Every gyro listener still in the map is unregistered, covering devices that were never
        // removed.
        gyroListeners.values.forEach { (manager, listener) -> manager.unregisterListener(listener) }
    }
}
