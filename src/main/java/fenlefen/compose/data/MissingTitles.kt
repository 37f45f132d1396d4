/*
 * Works out which titles have gone from the library, and what a game is called when only its path
 * is left.
 */
package fenlefen.compose.data

import java.io.File
import java.util.Locale

object MissingTitles {

    /**
     * A display name from a game's path: the folder name of a folder game, else the file name
     * without its extension. Null when there is no path or nothing better than [titleId] is left.
     */
    fun nameFromPath(gamePath: String?, titleId: String): String? {
        if (gamePath.isNullOrBlank()) return null
        val file = File(gamePath.trimEnd('/'))
        val name = if (GameFormat.of(file) == GameFormat.XEX) file.parentFile?.name else file.nameWithoutExtension
        return name?.trim()?.takeIf { it.isNotEmpty() && !it.equals(titleId, ignoreCase = true) }
    }

    /**
     * The [known] and the played titles ([lastPaths]: title id to last game path) that none of
     * [games] is. [scanned] are the library folders of the last scan, [unavailable] those that
     * could not be read. Hidden titles are left out; the result is sorted by name.
     */
    fun find(
        games: List<Game>,
        known: List<KnownTitle>,
        lastPaths: Map<String, String>,
        scanned: List<String>,
        unavailable: List<String>,
    ): List<MissingTitle> {
        val present = games.mapNotNull { it.titleId?.uppercase(Locale.US) }.toSet()
        // A game whose header could not be read has no title id; its path still shows it is there.
        val paths = games.map { it.launchUri }.toSet()
        val hidden = known.filter { it.hidden }.map { it.titleId.uppercase(Locale.US) }.toSet()
        val out = LinkedHashMap<String, MissingTitle>()
        for (k in known) {
            val id = k.titleId.uppercase(Locale.US)
            if (id in present || id in hidden) continue
            out[id] = MissingTitle(id, k.name, k.lastPath, reason(k.lastPath, scanned, unavailable))
        }
        for ((titleId, path) in lastPaths) {
            val id = titleId.uppercase(Locale.US)
            if (id in present || id in hidden || id in out || path.isBlank() || path in paths) continue
            val name = nameFromPath(path, id) ?: id
            out[id] = MissingTitle(id, name, path, reason(path, scanned, unavailable))
        }
        return out.values.sortedBy { it.name.lowercase(Locale.ROOT) }
    }

    private fun reason(path: String, scanned: List<String>, unavailable: List<String>): MissingTitle.Reason {
        fun under(root: String) = path == root.trimEnd('/') || path.startsWith(root.trimEnd('/') + "/")
        return when {
            unavailable.any(::under) -> MissingTitle.Reason.FOLDER_AWAY
            scanned.any(::under) -> MissingTitle.Reason.FILE_GONE
            else -> MissingTitle.Reason.OUTSIDE
        }
    }
}
