/*
 * Paces a held direction: the first press moves at once, a held one moves again after an initial
 * delay and then at a steady interval. A new direction starts over; release ends the hold.
 */
package fenlefen.compose.gamepad

class NavRepeat(
    private val initialDelayMs: Long = 400L,
    private val intervalMs: Long = 110L,
) {
    private var direction = 0
    private var nextAtMs = 0L
    private var holding = false

    /** Whether [direction] held at [nowMs] should move now. */
    fun press(direction: Int, nowMs: Long): Boolean {
        if (!holding || direction != this.direction) {
            this.direction = direction
            holding = true
            nextAtMs = nowMs + initialDelayMs
            return true
        }
        if (nowMs < nextAtMs) return false
        nextAtMs = nowMs + intervalMs
        return true
    }

    fun release() {
        holding = false
    }
}
