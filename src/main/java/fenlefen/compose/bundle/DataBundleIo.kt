/*
 * Exports the user's data to one zip a SAF document holds, and reads it back. The zip holds
 * manifest.json first (format, name, and each entry's size and SHA-256), then games.json (the
 * titles that have their own settings), the global and per-game TOML of ConfigStore, the touch
 * layout of the on-screen pad, and library.json (favorites, sort, collections from the library's
 * preferences). Reading checks counts and sizes while unpacking, then the manifest against every
 * entry, then each part's own form; any fault refuses the whole bundle with a BundleException.
 * Import replaces what the bundle holds and keeps what it lacks (games without a file in it).
 */
package fenlefen.compose.bundle

import android.content.Context
import android.net.Uri
import android.os.Build
import fenlefen.compose.driver.DriverPackageIO
import fenlefen.compose.settings.ConfigStore
import fenlefen.compose.settings.ConfigStore.Companion.writeAtomic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import fenlefen.compose.data.GameCollection

/**
 * Every read failure surfaces as a BundleException, and export and import run on the IO
 * dispatcher.
 */
object DataBundleIo {
    /**
     * A bundle whose format is above this is refused as NEWER; lower or equal formats are read.
     */
    const val FORMAT = 1
    /**
     * Counts file entries only, since directory entries are skipped while unpacking.
     */
    const val MAX_ENTRIES = 2_000
    /**
     * The per-entry limit is 4 MiB (4,194,304 bytes) of unpacked data; the total limit below is 32
     * MiB across all entries.
     */
    const val MAX_ENTRY_BYTES = 4L * 1024 * 1024
    const val MAX_TOTAL_BYTES = 32L * 1024 * 1024

    private const val MANIFEST = "manifest.json"
    private const val GAMES = "games.json"
    private const val GLOBAL = "settings/config.toml"
    private const val GAME_DIR = "settings/games/"
    private const val TOUCH = "touch/gamepad-layout.json"
    private const val LIBRARY = "library.json"

    /** The library's preferences file and keys (GameLibraryViewModel). */
    private const val LIBRARY_PREFS = "library"
    private const val KEY_FAVORITES = "favorites"
    private const val KEY_SORT = "sort"
    private const val KEY_COLLECTIONS = "collections"

    /**
     * Only upper-case ids pass, which matches what export writes after upper-casing the file name.
     */
    private val TITLE = Regex("[0-9A-F]{8}")
    /**
     * The file name match ignores case; group 1 is the title id, for example
     * "4d5307e6.config.toml" gives "4d5307e6".
     */
    private val GAME_FILE = Regex("""(?i)([0-9a-f]{8})\.config\.toml""")
    /**
     * ignoreUnknownKeys lets fields added later still parse, and encodeDefaults writes every field
     * so the reader never depends on defaults.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val collectionsSerializer = ListSerializer(GameCollection.serializer())

    @Serializable
    private data class Manifest(val format: Int, val name: String, val entries: List<Entry>)

    @Serializable
    private data class Entry(val path: String, val size: Long, val sha256: String)

    // Where the data lives on this device.
    private fun configStore(context: Context) = ConfigStore(context.filesDir)
    private fun touchFile(context: Context) = File(context.filesDir, "datastore/gamepad-layout.json")
    private fun libraryPrefs(context: Context) = context.getSharedPreferences(LIBRARY_PREFS, Context.MODE_PRIVATE)

    /** Writes the bundle to [uri]; returns how many items it holds. */
    suspend fun export(context: Context, uri: Uri): Int = withContext(Dispatchers.IO) {
        val store = configStore(context)
        val parts = LinkedHashMap<String, ByteArray>()
        // Ids are upper-cased, the all-zero id and non-files are dropped, and the list is sorted
        // so the bundle's order is the same on every export.
        val games = store.perGameConfigDir.listFiles().orEmpty()
            .mapNotNull { f -> GAME_FILE.matchEntire(f.name)?.groupValues?.get(1)?.uppercase(Locale.ROOT)?.to(f) }
            .filter { (id, f) -> id != "00000000" && f.isFile }
            .sortedBy { it.first }
        // games.json is added even when no game has settings, as an empty list, so preview always
        // finds the index.
        parts[GAMES] = json.encodeToString(ListSerializer(String.serializer()), games.map { it.first }).toByteArray()
        try {
            // Absent files are simply left out, while a file that exists but cannot be read fails
            // the export as CANNOT_READ.
            store.globalConfigFile.takeIf { it.isFile }?.let { parts[GLOBAL] = it.readBytes() }
            for ((id, f) in games) parts["$GAME_DIR$id.config.toml"] = f.readBytes()
            touchFile(context).takeIf { it.isFile }?.let { parts[TOUCH] = it.readBytes() }
        } catch (e: IOException) {
            throw BundleException(BundleException.Why.CANNOT_READ, cause = e)
        }
        // The library part is always written because check refuses a bundle without it.
        parts[LIBRARY] = json.encodeToString(LibraryPreferences.serializer(), readLibrary(context)).toByteArray()

        // trim drops the leading space when the device model is empty.
        val name = "${Build.MODEL.orEmpty()} ${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(Date())}".trim()
        // Sizes and hashes are taken from the same bytes written below, so the manifest lists
        // every entry except itself.
        val manifest = Manifest(FORMAT, name, parts.map { (path, bytes) -> Entry(path, bytes.size.toLong(), sha256(bytes)) })
        try {
            // Mode "wt" truncates an existing document. A null stream becomes an IOException and
            // so a CANNOT_WRITE.
            val out = context.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("No stream for $uri")
            // The manifest goes in first, then the parts in insertion order; closing the zip also
            // closes the document stream.
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry(MANIFEST))
                zip.write(json.encodeToString(Manifest.serializer(), manifest).toByteArray())
                for ((path, bytes) in parts) {
                    zip.putNextEntry(ZipEntry(path))
                    zip.write(bytes)
                }
            }
        } catch (e: IOException) {
            throw BundleException(BundleException.Why.CANNOT_WRITE, cause = e)
        }
        // For example, global + 2 games + touch + library + games.json makes 6 parts, and 5 is
        // returned.
        parts.size - 1 // games.json is the index of the game files, not an item
    }

    /** Reads and checks the bundle at [uri], and works out what importing it would change. */
    suspend fun preview(context: Context, uri: Uri): Pair<DataBundle, ImportPlan> = withContext(Dispatchers.IO) {
        // BundleExceptions from unzip pass through unchanged; only other IO failures are
        // relabelled CANNOT_READ.
        val entries = try {
            val input = context.contentResolver.openInputStream(uri) ?: throw IOException("No stream for $uri")
            input.use { unzip(it) }
        } catch (e: BundleException) {
            throw e
        } catch (e: IOException) {
            throw BundleException(BundleException.Why.CANNOT_READ, cause = e)
        }
        // The manifest and form checks run before any local file is compared, so the plan is only
        // built for a bundle that passed them.
        val bundle = check(entries)
        bundle to plan(context, bundle)
    }

    /** Replaces this device's data with what [bundle] holds; returns the bundle's name. */
    suspend fun import_(context: Context, bundle: DataBundle): String = withContext(Dispatchers.IO) {
        // Writes go in order: global, then games, then touch layout. A failure partway leaves
        // files written before it in place, and games absent from the bundle are never touched.
        val store = configStore(context)
        try {
            bundle.globalToml?.let { writeAtomic(store.globalConfigFile, it) }
            for ((id, text) in bundle.games) writeAtomic(store.gameConfigFile(id), text)
            bundle.touchLayout?.let { writeAtomic(touchFile(context), it) }
        } catch (e: IOException) {
            throw BundleException(BundleException.Why.CANNOT_WRITE, cause = e)
        }
        val lib = bundle.library
        // favorites and collections are always replaced, and a null sort removes the key. commit
        // is synchronous and returns false when the write fails.
        val ok = libraryPrefs(context).edit()
            .putStringSet(KEY_FAVORITES, lib.favorites.toSet())
            .apply { if (lib.sort != null) putString(KEY_SORT, lib.sort) else remove(KEY_SORT) }
            .putString(KEY_COLLECTIONS, json.encodeToString(collectionsSerializer, lib.collections))
            .commit()
        if (!ok) throw BundleException(BundleException.Why.CANNOT_WRITE)
        bundle.name
    }

    /** The zip's entries, within the count and size limits; each path once. */
    private fun unzip(input: InputStream): LinkedHashMap<String, ByteArray> {
        val out = LinkedHashMap<String, ByteArray>()
        var total = 0L
        val zip = ZipInputStream(input)
        while (true) {
            val entry = try {
                zip.nextEntry
            } catch (e: ZipException) {
                // A failure before any entry was read means the file is not a zip bundle; a later
                // failure means a damaged entry.
                throw BundleException(if (out.isEmpty()) BundleException.Why.NOT_BUNDLE else BundleException.Why.DAMAGED_ENTRY, cause = e)
            } ?: break
            if (entry.isDirectory) continue
            // Checked before an entry is read, so the 2,001st file entry is refused.
            if (out.size >= MAX_ENTRIES) throw BundleException(BundleException.Why.TOO_MANY)
            // A repeated path is refused outright rather than letting the later copy win.
            if (entry.name in out) throw BundleException(BundleException.Why.DUPLICATE, entry.name)
            val bytes = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val n = try {
                    zip.read(buffer)
                } catch (e: ZipException) {
                    throw BundleException(BundleException.Why.DAMAGED_ENTRY, entry.name, e)
                }
                if (n < 0) break
                // Sizes are counted on unpacked bytes as they stream in. This stops an entry that
                // expands far beyond its stored size after at most one more 8 KiB buffer.
                total += n
                // For example, an entry already at 4,194,300 bytes that reads 8,192 more is
                // refused before the bytes are kept.
                if (bytes.size() + n > MAX_ENTRY_BYTES) throw BundleException(BundleException.Why.ENTRY_TOO_LARGE, entry.name)
                if (total > MAX_TOTAL_BYTES) throw BundleException(BundleException.Why.TOO_LARGE)
                bytes.write(buffer, 0, n)
            }
            out[entry.name] = bytes.toByteArray()
        }
        // Covers an empty zip and a stream that is not a zip at all, where nextEntry simply
        // returns null.
        if (out.isEmpty()) throw BundleException(BundleException.Why.NOT_BUNDLE)
        return out
    }

    /** Checks [entries] against the manifest and each part's form. */
    private fun check(entries: Map<String, ByteArray>): DataBundle {
        val manifestBytes = entries[MANIFEST] ?: throw BundleException(BundleException.Why.NO_MANIFEST)
        val manifest = try {
            // Bad UTF-8 fails inside text as NOT_UTF8; JSON that does not decode fails with an
            // IllegalArgumentException, reported as DAMAGED_MANIFEST.
            json.decodeFromString(Manifest.serializer(), text(MANIFEST, manifestBytes))
        } catch (e: IllegalArgumentException) {
            throw BundleException(BundleException.Why.DAMAGED_MANIFEST, cause = e)
        }
        if (manifest.format > FORMAT) throw BundleException(BundleException.Why.NEWER)
        val listed = manifest.entries.associateBy { it.path }
        // A path listed twice collapses in the map, so differing sizes reveal duplicates in the
        // manifest.
        if (listed.size != manifest.entries.size) throw BundleException(BundleException.Why.DAMAGED_MANIFEST)
        // Every zip entry other than the manifest itself must be listed in it.
        for (path in entries.keys - MANIFEST) if (path !in listed) throw BundleException(BundleException.Why.UNEXPECTED, path)
        // Each listed path must exist with the exact byte size, and its SHA-256 must match; hash
        // letter case is ignored.
        for (e in manifest.entries) {
            val bytes = entries[e.path] ?: throw BundleException(BundleException.Why.MISMATCH, e.path)
            if (bytes.size.toLong() != e.size) throw BundleException(BundleException.Why.MISMATCH, e.path)
            if (!sha256(bytes).equals(e.sha256, ignoreCase = true)) throw BundleException(BundleException.Why.CHECKSUM, e.path)
        }

        // A missing games.json means no games; an unreadable one is reported as DAMAGED_MANIFEST
        // naming games.json.
        val ids = entries[GAMES]?.let { bytes ->
            try {
                json.decodeFromString(ListSerializer(String.serializer()), text(GAMES, bytes))
            } catch (e: IllegalArgumentException) {
                throw BundleException(BundleException.Why.DAMAGED_MANIFEST, GAMES, e)
            }
        }.orEmpty()
        val games = LinkedHashMap<String, String>()
        for (id in ids) {
            // Lower-case or all-zero ids are refused even though the manifest checks passed.
            if (!TITLE.matches(id) || id == "00000000") throw BundleException(BundleException.Why.BAD_GAME_TOML, id)
            val path = "$GAME_DIR$id.config.toml"
            // A game named in games.json without its TOML entry is a MISMATCH.
            val toml = text(path, entries[path] ?: throw BundleException(BundleException.Why.MISMATCH, path))
            if (!isFlatToml(toml)) throw BundleException(BundleException.Why.BAD_GAME_TOML, id)
            games[id] = toml
        }
        for (path in entries.keys) {
            // A game file missing from games.json is refused, for example
            // "settings/games/ABCDEF01.config.toml" when ABCDEF01 is not listed.
            if (path.startsWith(GAME_DIR) && path.removePrefix(GAME_DIR).removeSuffix(".config.toml") !in games) {
                throw BundleException(BundleException.Why.UNEXPECTED, path)
            }
            // Any path outside the six known names and the games folder is refused, even when the
            // manifest lists it.
            if (path != MANIFEST && path != GAMES && path != GLOBAL && path != TOUCH && path != LIBRARY && !path.startsWith(GAME_DIR)) {
                throw BundleException(BundleException.Why.UNEXPECTED, path)
            }
        }
        val global = entries[GLOBAL]?.let { text(GLOBAL, it) }
        if (global != null && !isFlatToml(global)) throw BundleException(BundleException.Why.BAD_GLOBAL_TOML)
        val touch = entries[TOUCH]?.let { text(TOUCH, it) }
        // The layout must parse as a JSON object; a JSON array or scalar fails the cast and is
        // refused as BAD_LAYOUT.
        if (touch != null && runCatching { json.parseToJsonElement(touch) as kotlinx.serialization.json.JsonObject }.isFailure) {
            throw BundleException(BundleException.Why.BAD_LAYOUT)
        }
        // The library part is required; both a missing part and one that does not decode are
        // DAMAGED_LIBRARY.
        val library = entries[LIBRARY]?.let { bytes ->
            try {
                json.decodeFromString(LibraryPreferences.serializer(), text(LIBRARY, bytes))
            } catch (e: IllegalArgumentException) {
                throw BundleException(BundleException.Why.DAMAGED_LIBRARY, cause = e)
            }
        } ?: throw BundleException(BundleException.Why.DAMAGED_LIBRARY)
        return DataBundle(manifest.name, global, games, touch, library)
    }

    /** Counts the parts that differ from this device's data. */
    private fun plan(context: Context, bundle: DataBundle): ImportPlan {
        val store = configStore(context)
        // A local file that does not exist counts as differing.
        fun differs(file: File, text: String) = !file.isFile || file.readText() != text
        var changes = 0
        // Parts the bundle lacks are not counted, since import keeps the local ones.
        if (bundle.globalToml != null && differs(store.globalConfigFile, bundle.globalToml)) changes++
        changes += bundle.games.count { (id, text) -> differs(store.gameConfigFile(id), text) }
        if (bundle.touchLayout != null && differs(touchFile(context), bundle.touchLayout)) changes++
        val here = readLibrary(context)
        // Favorites compare as sets, so order does not count. Each of the three library fields
        // adds one, so a bundle that differs only in sort and one game's file plans 2 changes.
        if (here.favorites.toSet() != bundle.library.favorites.toSet()) changes++
        if (here.sort != bundle.library.sort) changes++
        if (here.collections != bundle.library.collections) changes++
        return ImportPlan(changes)
    }

    private fun readLibrary(context: Context): LibraryPreferences {
        val prefs = libraryPrefs(context)
        // Collections that are stored but unreadable read as an empty list rather than failing the
        // export or plan.
        val collections = prefs.getString(KEY_COLLECTIONS, null)
            ?.let { runCatching { json.decodeFromString(collectionsSerializer, it) }.getOrNull() }
            .orEmpty()
        return LibraryPreferences(
            favorites = prefs.getStringSet(KEY_FAVORITES, null)?.sorted().orEmpty(),
            sort = prefs.getString(KEY_SORT, null),
            collections = collections,
        )
    }

    /** [bytes] as strict UTF-8. */
    private fun text(path: String, bytes: ByteArray): String =
        try {
            // The REPORT actions make bad bytes throw instead of being replaced, so a damaged file
            // never imports as altered text.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) {
            throw BundleException(BundleException.Why.NOT_UTF8, path, e)
        }

    /** The form ConfigStore reads: blank lines, comments, "[Section]" headers and "name = value" lines. */
    private fun isFlatToml(text: String): Boolean =
        text.lines().map { it.trim() }.all { t ->
            t.isEmpty() || t.startsWith("#") ||
                (t.startsWith("[") && !t.startsWith("[[") && t.substringBefore('#').trim().endsWith("]")) ||
                t.indexOf('=') > 0
        }

    /**
     * This value is compared with the manifest's sha256 ignoring letter case.
     */
    private fun sha256(bytes: ByteArray): String = DriverPackageIO.sha256(bytes.inputStream())
}
