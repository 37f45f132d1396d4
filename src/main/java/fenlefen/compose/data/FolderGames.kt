/*
 * Counts the games in one folder tree, for the folder list and the folder browser. The count stops
 * at a limit; partial then says there may be more.
 */
package fenlefen.compose.data

import java.io.File
import java.io.FileNotFoundException

object FolderGames {

    data class Count(val games: Int, val partial: Boolean)

    /** Throws when [dir] is no readable folder. */
    fun count(dir: File): Count {
        if (!dir.isDirectory || !dir.canRead()) throw FileNotFoundException(dir.path)
        val walk = GameFiles.walk(dir, maxEntries = MAX_ENTRIES)
        return Count(walk.found.size, walk.truncated)
    }

    private const val MAX_ENTRIES = 5_000
}
