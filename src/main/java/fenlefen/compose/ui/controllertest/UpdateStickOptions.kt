/*
 * Stores a new stick value by copying the current control options inside the store's update.
 */
package fenlefen.compose.ui.controllertest

import fenlefen.compose.gamepad.ControlOptionsStore

internal suspend fun updateStickOptions(store: ControlOptionsStore, leftStick: Boolean, next: Float) {
    // A true leftStick writes the left stick's outer dead zone, and a false one the right's.
    store.update { if (leftStick) it.copy(leftStickOuterDeadzone = next) else it.copy(rightStickOuterDeadzone = next) }
}
