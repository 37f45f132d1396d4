/*
 * Connects ControllerDrawing to the keymap UI state by button index. Each lambda looks up button i
 * in GameButtons.ALL and its row in the state. Selecting a button writes that row into capturing,
 * and focusing a button writes i into focused.
 */
package fenlefen.compose.ui.keymap

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fenlefen.compose.data.GameButtons

/**
 * Interactive controller drawing showing each button's current binding or
 * Usual state, followed by the legend.
 */
@Composable
fun ColumnScope.KeymapCardContent(
    unbound: String,
    state: State<KeymapUiState>,
    capturing: MutableState<KeymapRow?>,
    focused: MutableState<Int?>,
) {
    // A missing row is treated as bound key 0, so both bindingText and the subtitle show it as
    // unbound. Selecting a button that has no row leaves capturing unchanged.
    ControllerDrawing(
        labelOf = { i -> buttonLabel(GameButtons.ALL[i]) },
        bindingTextOf = { i -> bindingText(unbound, state.rowOf(i)?.boundKey ?: 0) },
        stateOf = { i -> state.value.stateOf(i) },
        onSelect = { i -> state.rowOf(i)?.let { capturing.value = it } },
        modifier = Modifier
            .widthIn(max = 560.dp)
            .padding(top = 4.dp, bottom = 14.dp),
        subtitleOf = { i ->
            val k = state.rowOf(i)?.boundKey ?: 0
            when {
                // Usual — no mapping; no subtitle row.
                state.value.stateOf(i) == ButtonState.USUAL -> null
                // Unbound key shows a dash.
                k == 0 -> "—"
                else -> keyLabel(k).removePrefix("BUTTON_")
            }
        },
        onFocus = { i -> focused.value = i },
    )
    Legend()
}
