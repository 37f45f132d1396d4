/*
 * Custom drivers from the network. Each source is an address (a setting the user edits) that
 * answers a JSON list of releases in the GitHub Releases shape:
 * [{"tag_name", "name", "published_at", "assets": [{"name", "browser_download_url", "digest": "sha256:…"}]}].
 * Every .zip asset becomes a DriverInfo. A driver is downloaded into the cache with progress,
 * then unpacked by DriverPackageIO; the library path and archive digest are kept under
 * "installed_<url>" / "digest_<url>" in the SharedPreferences file "drivers", with the sources.
 */
package fenlefen.compose.driver

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull
import fenlefen.compose.settings.ConfigStore

object DriverRepository {
    private const val PREFS = "drivers"
    private const val SOURCES = "sources"
    private const val TIMEOUT_MS = 15_000

    fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The source addresses, in the user's order. */
    fun sources(context: Context): List<String> =
        prefs(context).getString(SOURCES, null)?.split('\n')?.filter { it.isNotBlank() }.orEmpty()

    fun setSources(context: Context, sources: List<String>) {
        prefs(context).edit().putString(SOURCES, sources.joinToString("\n")).apply()
    }

    /** Reads every source; a source that fails is reported in [DriverListing.failures] and skipped. */
    internal suspend fun list(context: Context, sources: List<String> = sources(context)): DriverListing = withContext(Dispatchers.IO) {
        val drivers = mutableListOf<DriverInfo>()
        val failures = mutableListOf<Pair<String, String>>()
        for (source in sources) {
            runCatching { parseReleases(get(source), displayName(source)) }
                .onSuccess { drivers += it }
                .onFailure { failures += displayName(source) to (it.message ?: it.javaClass.simpleName) }
        }
        DriverListing(drivers.sortedByDescending { it.publishedAt }, failures)
    }

    /** Parses a releases list into drivers, one per .zip asset. */
    internal fun parseReleases(text: String, source: String): List<DriverInfo> =
        Json.parseToJsonElement(text).jsonArray.flatMap { release ->
            val r = release.jsonObject
            val tag = r.string("tag_name").orEmpty()
            val title = r.string("name")?.ifBlank { null } ?: tag
            (r["assets"] as? JsonArray).orEmpty().mapNotNull { asset ->
                val a = asset.jsonObject
                val url = a.string("browser_download_url") ?: return@mapNotNull null
                if (!url.endsWith(".zip", ignoreCase = true)) return@mapNotNull null
                DriverInfo(
                    name = title,
                    version = tag,
                    url = url,
                    sha256 = a.string("digest")?.removePrefix("sha256:")?.lowercase().orEmpty(),
                    source = source,
                    publishedAt = r.string("published_at").orEmpty(),
                )
            }
        }

    /** Downloads [driver]'s archive into the cache, reporting 0–100. */
    suspend fun downloadDriver(context: Context, driver: DriverInfo, onProgress: (Int) -> Unit): File = withContext(Dispatchers.IO) {
        val target = File(File(context.cacheDir, "driver-downloads").apply { mkdirs() }, driver.url.substringAfterLast('/').ifBlank { "driver.zip" })
        val connection = open(driver.url)
        try {
            download(connection, target, connection.contentLengthLong, onProgress)
            onProgress(100)
            target
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Copies [connection]'s body into [target], reporting 0–100 of [total] bytes when it changes;
     * [onBlock] sees the count before each block is written. Returns the count.
     */
    internal suspend fun download(connection: HttpURLConnection, target: File, total: Long, onProgress: (Int) -> Unit, onBlock: (Long) -> Unit = {}): Long {
        var done = 0L
        connection.inputStream.use { input ->
            target.outputStream().use { out ->
                val buf = ByteArray(64 * 1024)
                var last = -1
                while (true) {
                    currentCoroutineContext().ensureActive()
                    val n = input.read(buf)
                    if (n < 0) break
                    done += n
                    onBlock(done)
                    out.write(buf, 0, n)
                    val pct = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else 0
                    if (pct != last) { last = pct; onProgress(pct) }
                }
            }
        }
        return done
    }

    /** Downloads and installs [driver]; returns the library path. */
    suspend fun fetchAndInstall(context: Context, driver: DriverInfo, onProgress: (Int) -> Unit): String {
        val archive = downloadDriver(context, driver, onProgress)
        try {
            val installed = withContext(Dispatchers.IO) { DriverPackageIO.install(archive, driver.sha256.ifBlank { null }) }
            prefs(context).edit()
                .putString("installed_${driver.url}", installed.library.absolutePath)
                .putString("digest_${driver.url}", installed.sha256)
                .apply()
            return installed.library.absolutePath
        } finally {
            archive.delete()
        }
    }

    /**
     * Makes [path] the global driver: writes "Vulkan|vulkan_lib_path" in the global config the
     * core reads at boot ("" = the system driver).
     */
    fun use(activity: Activity, path: String) {
        val h = ConfigStore(activity.filesDir).openGlobalConfig()
        h.setString("Vulkan", "vulkan_lib_path", path)
        h.close()
    }

    private fun get(url: String): String {
        val connection = open(url)
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun open(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.setRequestProperty("Accept", "application/json")
        val code = connection.responseCode
        if (code !in 200..299) {
            connection.disconnect()
            throw java.io.IOException("HTTP $code")
        }
        return connection
    }

    private fun displayName(source: String): String = runCatching { URL(source).host }.getOrNull()?.ifBlank { null } ?: source

    private fun JsonObject.string(key: String): String? = (this[key] as? kotlinx.serialization.json.JsonPrimitive)?.contentOrNull
}
