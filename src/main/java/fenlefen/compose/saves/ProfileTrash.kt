/*
 * The profile trash: a profile moved here keeps its account folder and its own content, so it can
 * be put back. Each entry is a folder <trash>/<id>/ holding "profile/", "content/" (when the
 * profile had any) and "entry.properties" (xuid and deletion time). Every change runs under the
 * caller's storage lease.
 */
package fenlefen.compose.saves

import java.io.File
import java.nio.file.FileAlreadyExistsException
import java.util.Properties
import java.util.UUID
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.saves.ContentTrash.Companion.move

class ProfileTrash(private val root: File) {

    /** Moves [xuid]'s profile and content into the trash; returns the new entry. */
    fun moveToTrash(lease: ContentLease, xuid: String): TrashedProfile {
        check(lease.isHeld)
        val profile = ProfilePaths.profileDir(xuid)
        require(profile.isDirectory) { "No profile $xuid" }
        val entry = TrashedProfile(UUID.randomUUID().toString(), xuid.uppercase(), System.currentTimeMillis())
        val dir = File(root, entry.id).apply { mkdirs() }
        move(profile, File(dir, PROFILE))
        val content = ProfileContentSummary.contentDir(xuid)
        if (content.exists()) move(content, File(dir, CONTENT))
        Properties().apply {
            setProperty("xuid", entry.xuid)
            setProperty("deletedAt", entry.deletedAt.toString())
        }.let { p -> File(dir, META).outputStream().use { p.store(it, null) } }
        return entry
    }

    /** Puts entry [id] back; throws [FileAlreadyExistsException] when a profile of that xuid exists again. */
    fun restore(lease: ContentLease, id: String): TrashedProfile {
        check(lease.isHeld)
        val entry = read(File(root, id)) ?: throw NoSuchElementException(id)
        val profile = ProfilePaths.profileDir(entry.xuid)
        if (profile.exists()) throw FileAlreadyExistsException(profile.path)
        val dir = File(root, id)
        move(File(dir, PROFILE), profile)
        val content = File(dir, CONTENT)
        if (content.exists()) move(content, ProfileContentSummary.contentDir(entry.xuid))
        dir.deleteRecursively()
        return entry
    }

    /** Deletes entry [id] for good. */
    fun purge(lease: ContentLease, id: String) = ContentTrash.purge(lease, root, id)

    /** The entries, newest first. */
    fun list(): List<TrashedProfile> =
        root.listFiles { f -> f.isDirectory }.orEmpty().mapNotNull { read(it) }.sortedByDescending { it.deletedAt }

    private fun read(dir: File): TrashedProfile? {
        val meta = File(dir, META).takeIf { it.isFile } ?: return null
        val p = Properties().apply { meta.inputStream().use { load(it) } }
        val xuid = p.getProperty("xuid") ?: return null
        val account = File(dir, "$PROFILE/account.properties").takeIf { it.isFile }
        val gamertag = account?.let { f -> Properties().apply { f.inputStream().use { load(it) } }.getProperty("gamertag") }
        return TrashedProfile(dir.name, xuid, p.getProperty("deletedAt")?.toLongOrNull() ?: dir.lastModified(), gamertag)
    }

    private companion object {
        const val PROFILE = "profile"
        const val CONTENT = "content"
        const val META = "entry.properties"
    }
}
