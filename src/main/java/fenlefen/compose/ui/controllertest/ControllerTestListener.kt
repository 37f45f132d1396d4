/*
 * Listens for input devices being added, changed or removed while the controller test runs, and
 * keeps the shared gyro listener map, gyro readings, model and published device and event state in
 * step. A change is handled exactly like an add, while a removal tears down that device's gyro
 * state before the model is told and the new state is published.
 */
package fenlefen.compose.ui.controllertest

import android.content.Context
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.input.InputManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.HashMap
import kotlin.Pair
import fenlefen.compose.gamepad.ControllerTestModel
import fenlefen.compose.gamepad.TestedDevice

internal class ControllerTestListener(
    private val model: ControllerTestModel,
    private val context: Context,
    private val gyroListeners: HashMap<Int, Pair<SensorManager, SensorEventListener>>,
    private val gyro: SnapshotStateMap<Int, FloatArray>,
    private val devices: MutableState<List<TestedDevice>>,
    private val events: MutableState<List<ControllerTestModel.Event>>,
) : InputManager.InputDeviceListener {

    /**
     * Added and changed devices both go through add with the same shared state, so a changed
     * device is handled as if newly added.
     */
    override fun onInputDeviceAdded(deviceId: Int) = add(model, context, gyroListeners, gyro, devices, events, deviceId)

    override fun onInputDeviceChanged(deviceId: Int) = add(model, context, gyroListeners, gyro, devices, events, deviceId)

    override fun onInputDeviceRemoved(deviceId: Int) {
        // The sensor listener is unregistered only when the device had one stored, because remove
        // returns null otherwise.
        gyroListeners.remove(deviceId)?.let { (manager, listener) -> manager.unregisterListener(listener) }
        gyro.remove(deviceId)
        // The gyro entries are cleared before the model is told and publish runs, so the published
        // state no longer holds this device's gyro data.
        model.disconnected(deviceId)
        publish(model, devices, events)
    }
}
