/*
 * Stores a new stick value by copying the current control options inside the store's update.
 */
package fenlefen.compose.ui.controllertest

import fenlefen.compose.gamepad.ControlOptionsStore

private suspend fun updateStickOptions(store: ControlOptionsStore, leftStick: Boolean, next: Float) {
    // A true leftStick writes stickX, and a false one writes stickY.
    store.update { if (leftStick) it.copy(stickX = next) else it.copy(stickY = next) }
}
