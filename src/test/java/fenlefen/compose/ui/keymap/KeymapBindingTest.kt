/*
 * Checks key capture and rebinding without any UI. keyCaptureTake passes on only the first key it
 * captures, and bindKey then moves that key onto a button; the resulting states are read through
 * uiStateOf.
 */
package fenlefen.compose.ui.keymap

import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import fenlefen.compose.data.GameButtons
import org.junit.Assert.assertEquals
import org.junit.Test

class KeymapBindingTest {
    @Test fun capturedKeyMovesToTheButtonAndIsTakenOnce() {
        val got = mutableListOf<Int>()
        // A shared flag: once keyCaptureTake has passed a key on, later keys are dropped.
        val taken = BooleanArray(1)
        val onKey = mutableStateOf<(Int) -> Unit>({ got += it })
        keyCaptureTake(taken, onKey, KeyEvent.KEYCODE_BUTTON_B)
        keyCaptureTake(taken, onKey, KeyEvent.KEYCODE_BUTTON_X)
        // Only the first key, B, arrived.
        assertEquals(listOf(KeyEvent.KEYCODE_BUTTON_B), got)

        // Binding B's key to A: A drops its own key, B is left unbound.
        val map = KeymapViewModel.bindKey(GameButtons.DEFAULT_LOOKUP, 0, got.single())
        // The UI states are derived from the new map alone.
        val state = KeymapViewModel.uiStateOf(map)
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, state.rows[0].boundKey)
        assertEquals(ButtonState.CHANGED, state.stateOf(0))
        assertEquals(ButtonState.UNBOUND, state.stateOf(1))
        // The map is keyed by key code, and A's old key no longer maps to any button.
        assertEquals(null, map[KeyEvent.KEYCODE_BUTTON_A])
        // Row 2 was not touched, so it keeps its usual state.
        assertEquals(ButtonState.USUAL, state.stateOf(2))
    }
}
