/*
 * The local copy of the compatibility catalog. refresh() fetches catalog.json from the catalog
 * address (a setting, read at each refresh) and keeps it when its sequence is newer than the copy.
 * The copy is a plain JSON file.
 */
package fenlefen.compose.compatibility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Locale

class CompatCatalogStore(
    private val file: File,
    /** The catalog server's base address; null or blank while none is set. */
    val baseUrl: () -> String?,
    private val fetch: (String) -> ByteArray,
) {
    sealed interface Refresh {
        /** A newer catalog was stored. */
        data class Updated(val sequence: Long) : Refresh

        /** The server has the catalog already stored. */
        data object Unchanged : Refresh

        /** The server answered, but with nothing this app can take. */
        data class Refused(val reason: String) : Refresh

        /** The server could not be reached. */
        data class Failed(val reason: String) : Refresh
    }

    private val lock = Mutex()
    private var loaded: CompatCatalog? = null

    /** The stored catalog, or null before the first refresh. */
    suspend fun catalog(): CompatCatalog? = lock.withLock { withContext(Dispatchers.IO) { read() } }

    /** What the catalog holds for [titleId]. */
    suspend fun title(titleId: String): CatalogTitle? = catalog()?.titles?.get(titleId.uppercase(Locale.US))

    suspend fun refresh(): Refresh = lock.withLock {
        withContext(Dispatchers.IO) {
            val base = baseUrl()?.trim()?.trimEnd('/')
            if (base.isNullOrEmpty()) return@withContext Refresh.Refused("no catalog address set")
            val bytes = try {
                fetch("$base/catalog.json")
            } catch (e: Exception) {
                return@withContext Refresh.Failed(e.message ?: e.javaClass.simpleName)
            }
            val fresh = runCatching { json.decodeFromString(CompatCatalog.serializer(), bytes.decodeToString()) }
                .getOrElse { return@withContext Refresh.Refused("not a catalog") }
            if (fresh.format != CompatCatalog.FORMAT) return@withContext Refresh.Refused("catalog format ${fresh.format}")
            val stored = read()?.sequence
            when {
                stored == fresh.sequence -> Refresh.Unchanged
                stored != null && fresh.sequence < stored ->
                    Refresh.Refused("older catalog (${fresh.sequence} < $stored)")
                else -> {
                    val normalized = fresh.copy(titles = fresh.titles.mapKeys { it.key.uppercase(Locale.US) })
                    write(normalized)
                    Refresh.Updated(fresh.sequence)
                }
            }
        }
    }

    private fun read(): CompatCatalog? {
        loaded?.let { return it }
        if (!file.isFile) return null
        return runCatching { json.decodeFromString(CompatCatalog.serializer(), file.readText()) }.getOrNull()
            .also { loaded = it }
    }

    private fun write(catalog: CompatCatalog) {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(CompatCatalog.serializer(), catalog))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
        loaded = catalog
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
