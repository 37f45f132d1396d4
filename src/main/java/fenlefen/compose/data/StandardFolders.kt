/*
 * The standard folder layout on a storage root: a games folder, with folders for title updates
 * and DLC inside it.
 */
package fenlefen.compose.data

import java.io.File

object StandardFolders {

    data class Layout(val games: File, val updates: File, val dlc: File)

    /** Where the standard folders are under [root]; nothing is created. */
    fun under(root: File, gamesLabel: String): Layout {
        val games = File(root, gamesLabel)
        return Layout(games, File(games, "Updates"), File(games, "DLC"))
    }

    /** Creates the standard folders under [root]; null when one can't be made. */
    fun create(root: File, gamesLabel: String): Layout? {
        val layout = under(root, gamesLabel)
        val made = listOf(layout.games, layout.updates, layout.dlc).all { it.isDirectory || it.mkdirs() }
        return layout.takeIf { made }
    }
}
