/*
 * Walks a folder tree for game files. A folder holding default.xex is one game and is not entered
 * further; elsewhere every file whose name GameFormat knows is a game. Hidden entries are skipped,
 * and the walk stops at a depth and an entry limit, saying so.
 */
package fenlefen.compose.data

import java.io.File

internal object GameFiles {

    class Walk(val found: List<Pair<File, GameFormat>>, val truncated: Boolean)

    fun walk(root: File, maxEntries: Int = MAX_ENTRIES, onFound: (Int) -> Unit = {}): Walk {
        val found = ArrayList<Pair<File, GameFormat>>()
        var seen = 0
        var truncated = false

        fun visit(dir: File, depth: Int) {
            if (truncated) return
            val children = dir.listFiles()?.sortedBy { it.name.lowercase() } ?: return
            seen += children.size
            if (seen > maxEntries) {
                truncated = true
                return
            }
            children.firstOrNull { it.isFile && GameFormat.XEX.matches(it) }?.let {
                found.add(it to GameFormat.XEX)
                onFound(found.size)
                return
            }
            for (child in children) {
                if (child.name.startsWith(".")) continue
                if (child.isDirectory) {
                    if (depth < MAX_DEPTH) visit(child, depth + 1) else truncated = true
                } else {
                    val format = GameFormat.of(child) ?: continue
                    found.add(child to format)
                    onFound(found.size)
                }
                if (truncated) return
            }
        }

        visit(root, 0)
        return Walk(found, truncated)
    }

    const val MAX_DEPTH = 8
    const val MAX_ENTRIES = 50_000
}
