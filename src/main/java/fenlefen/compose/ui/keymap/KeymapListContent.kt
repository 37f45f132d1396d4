/*
 * Emits one KeyRow for each row in the UI state. Capture and focus write to the caller's holders,
 * and clear goes through KeymapClear.
 */
package fenlefen.compose.ui.keymap

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import fenlefen.compose.ui.design.XdToastState

@Composable
internal fun ColumnScope.KeymapListContent(
    state: State<KeymapUiState>,
    model: KeymapViewModel,
    toast: XdToastState,
    context: Context,
    unbound: String,
    capturing: MutableState<KeymapRow?>,
    focused: MutableState<Int?>,
) {
    // Rows appear in the order the state lists them.
    state.value.rows.forEach { row ->
        val buttonState = stateOf(state.value, row.button.index)
        // Capture stores the whole row, but focus stores only its button index.
        KeyRow(
            row = row,
            state = buttonState,
            bindingText = bindingText(unbound, row.boundKey),
            onCapture = remember(row) { { capturing.value = row } },
            onClear = remember(model, toast, context, row) { { KeymapClear(model, toast, context, row.button.index) } },
            onFocus = remember(row) { { focused.value = row.button.index } },
        )
    }
}
