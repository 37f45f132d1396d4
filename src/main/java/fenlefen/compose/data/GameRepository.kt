/*
 * The game library on disk. A scan walks the library folders that LibraryRoots.plan says to walk,
 * finds the games, reads each one's header, and keeps the list as a cache and every title it saw
 * as a KnownTitle record. Both are plain JSON files in the repository's folder. The known titles
 * are what later shows which games have gone.
 */
package fenlefen.compose.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Locale

class GameRepository(
    private val dir: File,
    private val readHeader: (File, GameFormat) -> GameHeaders.Header? = GameHeaders::read,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    /** Where a scan is: checking the folders, looking for games (found so far), reading headers (done of total). */
    data class Progress(val step: Step, val done: Int, val total: Int? = null)

    enum class Step { CHECKING, LOOKING, READING }

    /**
     * @property unavailableRoots library folders that could not be read.
     * @property truncated a folder tree was too deep or too large to walk in full.
     */
    data class Scan(val games: List<Game>, val unavailableRoots: List<String>, val truncated: Boolean)

    @Serializable
    private data class Cache(val roots: List<String> = emptyList(), val games: List<Game> = emptyList())

    private val lock = Mutex()
    private val cacheFile get() = File(dir, "library.json")
    private val knownFile get() = File(dir, "known_titles.json")

    /** The games of the last scan; empty before the first. */
    suspend fun cachedGames(): List<Game> = lock.withLock { withContext(Dispatchers.IO) { readCache().games } }

    /** Scans [roots] (in order, the first is the install folder) and stores what it finds. */
    suspend fun scan(roots: List<String>, onProgress: (Progress) -> Unit = {}): Scan = lock.withLock {
        withContext(Dispatchers.IO) {
            onProgress(Progress(Step.CHECKING, 0))
            val plan = LibraryRoots.plan(
                roots,
                canonical = { runCatching { File(it).canonicalPath }.getOrNull() },
                readable = { File(it).let { f -> f.isDirectory && f.canRead() } },
            )
            var truncated = false
            val files = LinkedHashMap<String, Pair<File, GameFormat>>()
            for (root in plan.scan) {
                val walk = GameFiles.walk(File(root)) { n -> onProgress(Progress(Step.LOOKING, files.size + n)) }
                truncated = truncated || walk.truncated
                walk.found.forEach { files.putIfAbsent(it.first.absolutePath, it) }
            }
            val games = files.values.mapIndexed { i, (file, format) ->
                onProgress(Progress(Step.READING, i, files.size))
                gameOf(file, format)
            }.sortedBy { it.name.lowercase(Locale.ROOT) }
            writeJson(cacheFile, Json.encodeToString(Cache.serializer(), Cache(plan.scan + plan.covered, games)))
            remember(games)
            Scan(games, plan.unavailable, truncated)
        }
    }

    /**
     * The titles that are gone from [games]: known titles and played ones ([lastPaths]: title id
     * to the path it was last played from).
     */
    suspend fun missingTitles(
        games: List<Game>,
        unavailableRoots: List<String>,
        lastPaths: Map<String, String>,
    ): List<MissingTitle> = lock.withLock {
        withContext(Dispatchers.IO) {
            MissingTitles.find(games, readKnown(), lastPaths, readCache().roots, unavailableRoots)
        }
    }

    private fun gameOf(file: File, format: GameFormat): Game {
        val header = readHeader(file, format)
        val name = if (format == GameFormat.XEX) file.absoluteFile.parentFile?.name ?: file.name else file.nameWithoutExtension
        return Game(
            name = name,
            launchUri = file.absolutePath,
            format = format,
            titleId = header?.titleId,
            mediaId = header?.mediaId,
            discNumber = header?.discNumber ?: 1,
            discCount = header?.discCount ?: 1,
        )
    }

    /** Updates the known titles with the ones just seen; titles not seen keep their last record. */
    private fun remember(games: List<Game>) {
        val now = clock()
        val known = readKnown().associateByTo(LinkedHashMap()) { it.titleId.uppercase(Locale.US) }
        for (g in games) {
            val id = g.titleId?.uppercase(Locale.US) ?: continue
            val folder = File(g.launchUri).absoluteFile.parent ?: continue
            known[id] = KnownTitle(id, g.name, folder, now, hidden = known[id]?.hidden ?: false)
        }
        writeJson(knownFile, Json.encodeToString(KnownList, known.values.toList()))
    }

    private fun readCache(): Cache =
        readJson(cacheFile)?.let { runCatching { json.decodeFromString(Cache.serializer(), it) }.getOrNull() } ?: Cache()

    private fun readKnown(): List<KnownTitle> =
        readJson(knownFile)?.let { runCatching { json.decodeFromString(KnownList, it) }.getOrNull() } ?: emptyList()

    private fun readJson(file: File): String? = if (file.isFile) file.readText() else null

    /** Writes through a temporary file, so a crash never leaves half a file. */
    private fun writeJson(file: File, text: String) {
        dir.mkdirs()
        val tmp = File(dir, file.name + ".tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(file)) {
            file.writeText(text)
            tmp.delete()
        }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
        val KnownList = ListSerializer(KnownTitle.serializer())
    }
}
