/*
 * Supplies the activity's swapConfirm value to LocalSwapConfirm readers inside the save-states
 * panel.
 */
package fenlefen.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import fenlefen.compose.ui.design.LocalSwapConfirm

/**
 * The save-states panel, wrapped in the [LocalSwapConfirm] provider with the activity's
 * swap-confirm setting.
 */
@Composable
internal fun EmulatorHostActivity.SwapConfirmProvider() {
    // Only composables called inside this block see the provided value.
    CompositionLocalProvider(LocalSwapConfirm provides swapConfirm) {
        SaveStatesPanel()
    }
}
