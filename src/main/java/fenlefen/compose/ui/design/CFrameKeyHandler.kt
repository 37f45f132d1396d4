/*
 * Maps a key event to a pad button and offers it to the screen's own callback. If the callback
 * does not claim it, a fixed action table flips the shared guide state, reports a shoulder step or
 * jumps focus. True consumes the event, and false lets it propagate.
 */
package fenlefen.compose.ui.design

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent

/**
 * Routes pad buttons for the frame. A claiming [onPad] consumes the event first. Start toggles the
 * guide only when [allowGuide]. LB/RB are claimed only when an [onShoulder] handler exists, otherwise
 * falling through. LT/RT always move focus six steps up/down.
 */
internal class CFrameKeyHandler(
    private val onPad: ((PadButton) -> Boolean)?,
    private val allowGuide: Boolean,
    private val onShoulder: ((Int) -> Unit)?,
    private val guide: MutableState<Boolean>,
    private val focus: FocusManager,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean = handle(event)

    private fun handle(e: KeyEvent): Boolean {
        // Keys with no pad mapping are never consumed.
        val pad = padButtonOf(e) ?: return false
        // A callback returning false does not block the defaults, so it can override single
        // buttons such as Start and leave the rest alone.
        onPad?.let { if (it(pad)) return true }
        return when (pad) {
            PadButton.START ->
                if (allowGuide) {
                    guide.value = !guide.value
                    true
                } else {
                    false
                }
            PadButton.LB ->
                if (onShoulder != null) {
                    onShoulder(-1)
                    true
                } else {
                    false
                }
            PadButton.RB ->
                if (onShoulder != null) {
                    onShoulder(+1)
                    true
                } else {
                    false
                }
            PadButton.LT -> {
                // Each move's result is ignored, so the press is consumed even when focus cannot
                // move all six steps.
                repeat(6) { focus.moveFocus(FocusDirection.Up) }
                true
            }
            PadButton.RT -> {
                repeat(6) { focus.moveFocus(FocusDirection.Down) }
                true
            }
            else -> false
        }
    }
}
