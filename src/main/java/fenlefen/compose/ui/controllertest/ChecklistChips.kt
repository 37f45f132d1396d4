/*
 * Lays out one chip for each checklist item, marking what the device has pressed and what it has
 * seen.
 */
package fenlefen.compose.ui.controllertest

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import fenlefen.compose.gamepad.ControllerTestModel
import fenlefen.compose.gamepad.TestedDevice

@Composable
internal fun FlowRowScope.ChecklistChips(device: TestedDevice) {
    // Every item gets a chip, even one the device never reported, and each chip's two flags come
    // from membership in pressed and seen.
    ControllerTestModel.CHECKLIST.forEach { item ->
        CheckChip(item, item in device.pressed, item in device.seen)
    }
}
