/*
 * Tests the pad key helpers on synthetic Compose key events wrapped around Android ones.
 * padButtonOf turns only a first press into a PadButton. CFrameKeyHandler combines the screen's
 * pad callback, the guide toggle, a shoulder handler and focus moves, with each move recorded by a
 * fake FocusManager. CGuideKeyHandler handles keys while the guide is open.
 */
package fenlefen.compose.ui.design

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PadKeysTest {
    /**
     * repeat is the Android repeat count, where 0 is the first press of a key.
     */
    private fun down(code: Int, repeat: Int = 0) =
        KeyEvent(AndroidKeyEvent(0L, 0L, AndroidKeyEvent.ACTION_DOWN, code, repeat))

    private fun up(code: Int) = KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_UP, code))

    private val moves = mutableListOf<FocusDirection>()
    private val focus = object : FocusManager {
        override fun clearFocus(force: Boolean) {}
        // The result of add is returned, so every focus move is reported as handled.
        override fun moveFocus(focusDirection: FocusDirection): Boolean = moves.add(focusDirection)
    }

    @Test
    fun onlyTheFirstPressMapsToAPadButton() {
        assertEquals(PadButton.LB, padButtonOf(down(AndroidKeyEvent.KEYCODE_BUTTON_L1)))
        assertEquals(PadButton.RT, down(AndroidKeyEvent.KEYCODE_BUTTON_R2).padButtonOf())
        // A key-up or a held repeat must not count again: a favourite toggle would flip twice.
        assertNull(padButtonOf(up(AndroidKeyEvent.KEYCODE_BUTTON_Y)))
        assertNull(padButtonOf(down(AndroidKeyEvent.KEYCODE_BUTTON_Y, repeat = 1)))
        assertNull(padButtonOf(down(AndroidKeyEvent.KEYCODE_DPAD_UP)))
    }

    @Test
    fun startTogglesTheGuideUnlessTheScreenClaimsIt() {
        val guide = mutableStateOf(false)
        // Here onPad claims only Y, the guide may open, and no shoulder handler is given.
        val frame = CFrameKeyHandler(onPad = { it == PadButton.Y }, allowGuide = true, onShoulder = null, guide, focus)
        assertTrue(frame(down(AndroidKeyEvent.KEYCODE_BUTTON_START)))
        assertTrue(guide.value)
        // LB without a shoulder handler falls through; Y is the screen's.
        assertFalse(frame(down(AndroidKeyEvent.KEYCODE_BUTTON_L1)))
        assertTrue(frame(down(AndroidKeyEvent.KEYCODE_BUTTON_Y)))
        assertTrue(frame(down(AndroidKeyEvent.KEYCODE_BUTTON_R2)))
        assertEquals(List(6) { FocusDirection.Down }, moves)
        // With the guide open, its own handler closes it on Start and lets other keys pass.
        val open = CGuideKeyHandler { guide.value = false }
        assertFalse(open(down(AndroidKeyEvent.KEYCODE_BUTTON_A)))
        assertTrue(open(down(AndroidKeyEvent.KEYCODE_BUTTON_START)))
        assertFalse(guide.value)
        // With no onPad and allowGuide false, Start is not handled and the guide state stays
        // closed.
        val locked = CFrameKeyHandler(null, allowGuide = false, onShoulder = null, guide, focus)
        assertFalse(locked(down(AndroidKeyEvent.KEYCODE_BUTTON_START)))
        assertFalse(guide.value)
    }
}
