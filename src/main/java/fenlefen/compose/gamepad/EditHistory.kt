/*
 * Undo stack for editors: push the state before each change, undo pops it back. The oldest entries
 * are dropped past a fixed depth.
 */
package fenlefen.compose.gamepad

class EditHistory<T> {
    private val states = ArrayDeque<T>()

    val canUndo: Boolean get() = states.isNotEmpty()

    fun push(state: T) {
        states.addLast(state)
        if (states.size > MAX_DEPTH) states.removeFirst()
    }

    /** The state before the last change, or null when there is none. */
    fun undo(): T? = states.removeLastOrNull()

    private companion object {
        const val MAX_DEPTH = 100
    }
}
