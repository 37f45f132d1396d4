/*
 * The content trash: a removed DLC or title-update package is moved here whole, so it can be put
 * back. Each entry is a folder <trash>/<id>/ holding the package as "package" and its record as
 * "entry.json" (written last, so an entry without it is a move that did not finish). The trash
 * holds at most quotaBytes; an item that does not fit is refused with TrashFullException rather
 * than pushing older entries out. Every change runs under the caller's storage lease.
 */
package fenlefen.compose.saves

import java.io.File
import java.nio.file.FileAlreadyExistsException
import java.util.UUID
import kotlinx.serialization.json.Json
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.ContentPaths

class ContentTrash(private val root: File, val quotaBytes: Long = DEFAULT_QUOTA_BYTES) {

    /** Moves [titleId]'s package [pkgDir] of [contentType] into the trash. */
    fun moveToTrash(lease: ContentLease, titleId: String, contentType: Int, pkgDir: String, displayName: String): TrashedContent {
        check(lease.isHeld)
        val source = File(ContentPaths.contentDir(titleId, contentType), pkgDir)
        if (!source.exists()) throw NoSuchElementException(source.path)
        val bytes = sizeOf(source)
        val used = usedBytes()
        if (used + bytes > quotaBytes) throw TrashFullException(used, quotaBytes, bytes)
        val entry = TrashedContent(
            id = UUID.randomUUID().toString(),
            titleId = titleId.uppercase(),
            contentType = contentType,
            pkgDir = pkgDir,
            displayName = displayName,
            bytes = bytes,
            deletedAt = System.currentTimeMillis(),
        )
        val dir = File(root, entry.id).apply { mkdirs() }
        move(source, File(dir, PAYLOAD))
        File(dir, META).writeText(Json.encodeToString(TrashedContent.serializer(), entry))
        return entry
    }

    /** Puts entry [id] back where it was; throws [FileAlreadyExistsException] when that place is taken again. */
    fun restore(lease: ContentLease, id: String): TrashedContent {
        check(lease.isHeld)
        val dir = File(root, id)
        val entry = read(dir) ?: throw NoSuchElementException(id)
        val target = File(ContentPaths.contentDir(entry.titleId, entry.contentType), entry.pkgDir)
        if (target.exists()) throw FileAlreadyExistsException(target.path)
        move(File(dir, PAYLOAD), target)
        dir.deleteRecursively()
        return entry
    }

    /** Deletes entry [id] for good. */
    fun purge(lease: ContentLease, id: String) = purge(lease, root, id)

    /** Empties the trash; returns how many entries went. */
    fun purgeAll(lease: ContentLease): Int {
        check(lease.isHeld)
        val dirs = root.listFiles { f -> f.isDirectory }.orEmpty()
        return dirs.count { read(it) != null && it.deleteRecursively() }
    }

    /** Removes what an interrupted move left behind: folders without a record, or a record without its package. */
    fun recover(lease: ContentLease) {
        check(lease.isHeld)
        root.listFiles { f -> f.isDirectory }.orEmpty()
            .filter { read(it) == null || !File(it, PAYLOAD).exists() }
            .forEach { it.deleteRecursively() }
    }

    /** The entries, in no particular order. */
    fun list(): List<TrashedContent> = root.listFiles { f -> f.isDirectory }.orEmpty().mapNotNull { read(it) }

    /** Bytes held by the listed entries. */
    fun usedBytes(): Long = list().sumOf { it.bytes }

    private fun read(dir: File): TrashedContent? =
        runCatching { Json.decodeFromString(TrashedContent.serializer(), File(dir, META).readText()) }.getOrNull()

    private fun sizeOf(f: File): Long = if (f.isFile) f.length() else f.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    companion object {
        /** 2 GiB. */
        const val DEFAULT_QUOTA_BYTES = 2L * 1024 * 1024 * 1024
        private const val PAYLOAD = "package"
        private const val META = "entry.json"

        /** Deletes the trash entry [id] under [root] for good. */
        internal fun purge(lease: ContentLease, root: File, id: String) {
            check(lease.isHeld)
            val dir = File(root, id)
            if (!dir.isDirectory) throw NoSuchElementException(id)
            check(dir.deleteRecursively()) { "Could not delete $dir" }
        }

        internal fun move(from: File, to: File) {
            to.parentFile?.mkdirs()
            if (!from.renameTo(to)) {
                from.copyRecursively(to, overwrite = false)
                from.deleteRecursively()
            }
        }
    }
}
