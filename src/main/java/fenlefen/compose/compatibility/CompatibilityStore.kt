/*
 * The user's own compatibility ratings, one JSON file per title id in the store's folder. A new
 * report goes first, so TitleCompatibility.latest is the newest.
 */
package fenlefen.compose.compatibility

import fenlefen.compose.driver.DriverIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Locale

/**
 * Keeps the user's ratings in one JSON file per title, named by the upper-cased title id, so "abc"
 * and "ABC" share one record. Every public method holds the same mutex and does its file work on
 * the IO dispatcher, so within one instance a report's read, prepend and write never interleave
 * with another call. A file that is missing, unreadable or not valid JSON counts as no record.
 */
class CompatibilityStore(
    private val dir: File,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private val lock = Mutex()

    /** Every rated title, by title id. */
    suspend fun all(): Map<String, TitleCompatibility> = lock.withLock {
        // A missing folder gives an empty map; if two files decode to the same titleId,
        // associateBy keeps the later one.
        withContext(Dispatchers.IO) {
            (dir.listFiles { f -> f.isFile && f.name.endsWith(SUFFIX) } ?: emptyArray())
                .mapNotNull { read(it) }
                .associateBy { it.titleId }
        }
    }

    suspend fun get(titleId: String): TitleCompatibility? = lock.withLock {
        withContext(Dispatchers.IO) { read(fileOf(titleId)) }
    }

    /** Adds a report for [title] and returns the title's record with it. */
    suspend fun report(
        title: String,
        status: CompatStatus,
        note: String,
        appVersion: String,
        gpuDevice: String,
        driver: DriverIdentity?,
        mediaId: String?,
        discNumber: Int,
    ): TitleCompatibility = lock.withLock {
        withContext(Dispatchers.IO) {
            val file = fileOf(title)
            val id = title.uppercase(Locale.US)
            val report = CompatibilityReport(
                status = status,
                note = note,
                appVersion = appVersion,
                gpuDevice = gpuDevice,
                driver = driver?.label,
                mediaId = mediaId,
                discNumber = discNumber,
                createdAt = clock(),
            )
            // A malformed file also starts a fresh record here, so the write below replaces it
            // along with its old reports.
            val old = read(file) ?: TitleCompatibility(titleId = id)
            // Prepending keeps newest first: reports [B] become [C, B].
            val updated = old.copy(reports = listOf(report) + old.reports)
            dir.mkdirs()
            val tmp = File(dir, file.name + ".tmp")
            tmp.writeText(json.encodeToString(TitleCompatibility.serializer(), updated))
            // When the rename does not succeed, the text is copied over the target and the temp
            // file is removed.
            if (!tmp.renameTo(file)) {
                file.writeText(tmp.readText())
                tmp.delete()
            }
            updated
        }
    }

    /**
     * Locale.US keeps the file name the same whatever the device's locale.
     */
    private fun fileOf(titleId: String) = File(dir, titleId.uppercase(Locale.US) + SUFFIX)

    private fun read(file: File): TitleCompatibility? =
        if (!file.isFile) null
        else runCatching { json.decodeFromString(TitleCompatibility.serializer(), file.readText()) }.getOrNull()

    private companion object {
        const val SUFFIX = ".json"
        // encodeDefaults also writes default fields such as an empty note and discNumber 1.
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
