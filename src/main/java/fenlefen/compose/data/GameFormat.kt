/*
 * The kinds of game the library finds, and the file names that mark each one: disc images by
 * their extension, an unpacked game by the default.xex inside its folder.
 */
package fenlefen.compose.data

import java.io.File
import java.util.Locale

enum class GameFormat(private val extensions: Set<String>, private val fileName: String? = null) {
    /** A disc image (.iso, or .xiso as rebuilt images are often named). */
    ISO(setOf("iso", "xiso")),

    /** A compressed disc image. */
    ZAR(setOf("zar")),

    /** An unpacked game folder, launched through its default.xex. */
    XEX(emptySet(), "default.xex");

    fun matches(file: File): Boolean {
        val name = file.name.lowercase(Locale.US)
        return if (fileName != null) name == fileName else name.substringAfterLast('.', "") in extensions
    }

    companion object {
        /** The format [file] is a game of, or null when it is no game file. */
        fun of(file: File): GameFormat? = entries.firstOrNull { it.matches(file) }
    }
}
