/*
 * Flow collector that stores each emitted key map on the activity, replacing the previous map.
 */
package fenlefen.compose

import kotlinx.coroutines.flow.FlowCollector

internal class KeyMapCollector(
    private val activity: EmulatorHostActivity,
) : FlowCollector<Map<Int, Int>> {
    override suspend fun emit(value: Map<Int, Int>) {
        activity.keyMap = value
    }
}
