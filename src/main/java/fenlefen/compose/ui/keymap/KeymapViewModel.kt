/*
 * The key map editor's state over data.KeymapStore: one row per console button with the Android
 * key bound to it. While the user never changed anything the default map applies; the first change
 * stores the whole map. A key drives one button only, so binding a key takes it from the button
 * that had it.
 */
package fenlefen.compose.ui.keymap

import android.view.KeyEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fenlefen.compose.data.GameButton
import fenlefen.compose.data.GameButtons
import fenlefen.compose.data.KeymapDto
import fenlefen.compose.data.KeymapStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** How a button shows in the key map and the controller test. */
enum class ButtonState { USUAL, CHANGED, SHARED, UNBOUND, PRESSED, SEEN }

/** [boundKey] is an Android key code, 0 when no key drives the button. */
data class KeymapRow(val button: GameButton, val boundKey: Int)

data class KeymapUiState(
    val rows: List<KeymapRow> = emptyList(),
    /** Buttons whose key also drives another button. */
    val shared: Set<Int> = emptySet(),
    /** A and B, X and Y trade keys. */
    val faceSwapped: Boolean = false,
) {
    fun stateOf(index: Int): ButtonState {
        val row = rows.firstOrNull { it.button.index == index } ?: return ButtonState.USUAL
        return when {
            row.boundKey == 0 -> ButtonState.UNBOUND
            index in shared -> ButtonState.SHARED
            GameButtons.DEFAULT_LOOKUP[row.boundKey] == index -> ButtonState.USUAL
            else -> ButtonState.CHANGED
        }
    }
}

fun stateOf(state: KeymapUiState, index: Int): ButtonState = state.stateOf(index)

class KeymapViewModel(private val store: KeymapStore) : ViewModel() {
    val state: StateFlow<KeymapUiState> = store.keymap
        .map { uiStateOf(effective(it)) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, uiStateOf(GameButtons.DEFAULT_LOOKUP))

    /** [keyCode] now drives button [index] alone; the button's other keys are dropped. */
    fun bind(index: Int, keyCode: Int) = edit { map -> bindKey(map, index, keyCode) }

    fun clear(index: Int) = edit { map -> map.filterValues { it != index } }

    /** Back to the default map. */
    fun reset() {
        viewModelScope.launch { store.update { it.copy(initialized = false, bindings = emptyMap()) } }
    }

    fun setFaceSwapped(swapped: Boolean) {
        if (state.value.faceSwapped == swapped) return
        val swap = mapOf(0 to 1, 1 to 0, 2 to 3, 3 to 2)
        edit { map -> map.mapValues { (_, i) -> swap[i] ?: i } }
    }

    private fun edit(change: (Map<Int, Int>) -> Map<Int, Int>) {
        viewModelScope.launch {
            store.update { dto -> dto.copy(initialized = true, bindings = change(effective(dto))) }
        }
    }

    companion object {
        /** [map] with [keyCode] driving button [index] alone: its other keys go, the key leaves its old button. */
        internal fun bindKey(map: Map<Int, Int>, index: Int, keyCode: Int): Map<Int, Int> =
            map.filterValues { it != index } - keyCode + (keyCode to index)

        internal fun effective(dto: KeymapDto): Map<Int, Int> = if (dto.initialized) dto.bindings else GameButtons.DEFAULT_LOOKUP

        internal fun uiStateOf(map: Map<Int, Int>): KeymapUiState {
            val rows = GameButtons.ALL.map { b ->
                val keys = map.filterValues { it == b.index }.keys
                // The default key shows first when it is among several.
                val default = GameButtons.DEFAULT_LOOKUP.entries.firstOrNull { it.value == b.index }?.key
                KeymapRow(b, if (default != null && default in keys) default else keys.minOrNull() ?: 0)
            }
            val byKey = rows.filter { it.boundKey != 0 }.groupBy { it.boundKey }
            val shared = byKey.values.filter { it.size > 1 }.flatten().map { it.button.index }.toSet()
            val swapped = map[KeyEvent.KEYCODE_BUTTON_A] == 1 && map[KeyEvent.KEYCODE_BUTTON_B] == 0
            return KeymapUiState(rows, shared, swapped)
        }
    }
}
