/*
 * The guest keyboard's state: the text typed so far, the cursor in it, the key in focus on the
 * grid and the shift/symbols layers. Moving wraps around the grid's rows and columns.
 */
package fenlefen.compose.ui.keyboard

data class KeyboardGrid(
    val text: String = "",
    val cursor: Int = text.length,
    val row: Int = 0,
    val col: Int = 0,
    val shift: Boolean = false,
    val symbols: Boolean = false,
) {
    /** The key rows of the current layer; the last row holds the action keys. */
    val rows: List<List<String>> get() = (if (symbols) SYMBOLS else if (shift) LETTERS.map { r -> r.map { it.uppercase() } } else LETTERS) + listOf(ACTIONS)

    val focused: String get() = rows[row][col.coerceAtMost(rows[row].lastIndex)]

    fun move(dx: Int, dy: Int): KeyboardGrid {
        val r = Math.floorMod(row + dy, rows.size)
        val c = Math.floorMod(col.coerceAtMost(rows[r].lastIndex) + dx, rows[r].size)
        return copy(row = r, col = c)
    }

    fun type(s: String, maxLength: Int): KeyboardGrid {
        if (maxLength > 0 && text.length + s.length > maxLength) return this
        val at = cursor.coerceIn(0, text.length)
        return copy(text = text.substring(0, at) + s + text.substring(at), cursor = at + s.length)
    }

    fun delete(): KeyboardGrid {
        val at = cursor.coerceIn(0, text.length)
        if (at == 0) return this
        return copy(text = text.removeRange(at - 1, at), cursor = at - 1)
    }

    fun moveCursor(d: Int): KeyboardGrid = copy(cursor = (cursor + d).coerceIn(0, text.length))

    companion object {
        const val SHIFT = "⇧"
        const val SYMBOLS_KEY = "#+="
        const val SPACE = "␣"
        const val DELETE = "⌫"
        const val LEFT = "◀"
        const val RIGHT = "▶"
        const val DONE = "✓"
        val ACTIONS = listOf(SHIFT, SYMBOLS_KEY, SPACE, DELETE, LEFT, RIGHT, DONE)
        private val LETTERS = listOf("1234567890", "qwertyuiop", "asdfghjkl-", "zxcvbnm,._").map { r -> r.map { it.toString() } }
        private val SYMBOLS = listOf("!@#$%^&*()", "~`+=[]{}\\|", ";:'\"<>/?€£", "¡¿«»°§¶•¤¥").map { r -> r.map { it.toString() } }
    }
}
