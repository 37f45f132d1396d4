/*
 * The saves of one title on disk and their backup files. A profile's saves of a title live in
 * <content root>/<XUID>/<TITLEID>/00000001/ (content type 1, saved game), one folder or file per
 * save. A backup is a zip holding "manifest.json" and the files the manifest lists; the profile's
 * account folder can ride along so the saves can come back on a device that lacks the profile.
 */
package fenlefen.compose.saves

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.driver.DriverPackageIO

object SaveBackups {
    private const val MANIFEST = "manifest.json"
    private const val SAVES = "saves"
    private const val PROFILE = "profile"
    private val XUID = Regex("[0-9A-Fa-f]{16}")
    private val json = Json { ignoreUnknownKeys = true }

    /** A checked backup unpacked into [dir]; [conflicts] are the saves it would replace with other bytes. */
    class Backup(val manifest: SaveManifest, val dir: File, val conflicts: List<String>)

    /** Folder of [xuid]'s saves of [titleId]. */
    fun savesDir(xuid: String, titleId: String): File =
        File(File(ProfileContentSummary.contentDir(xuid), titleId.uppercase()), ContentPaths.typeFolder(1))

    /** The profiles with saves of [titleId], with their gamertags when the profile is here. */
    fun profilesWithSaves(titleId: String): List<SaveProfile> =
        ContentPaths.contentRoot().listFiles { f -> f.isDirectory && XUID.matches(f.name) && f.name != "0000000000000000" }.orEmpty()
            .filter { savesDir(it.name, titleId).list()?.isNotEmpty() == true }
            .map { SaveProfile(it.name.uppercase(), gamertagOf(it.name)) }
            .sortedBy { it.xuid }

    /** [xuid]'s saves of [titleId], newest first. */
    fun entries(xuid: String, titleId: String): List<SaveEntry> =
        savesDir(xuid, titleId).listFiles().orEmpty().map { f ->
            val files = if (f.isFile) listOf(f) else f.walkTopDown().filter { it.isFile }.toList()
            SaveEntry(f.name, null, files.size, files.sumOf { it.length() }, files.maxOfOrNull { it.lastModified() } ?: f.lastModified())
        }.sortedByDescending { it.lastModified }

    fun gamertagOf(xuid: String): String? {
        val account = File(ProfilePaths.profileDir(xuid), "account.properties").takeIf { it.isFile } ?: return null
        return Properties().apply { account.inputStream().use { load(it) } }.getProperty("gamertag")
    }

    /** Writes a backup of [profiles]' saves of [titleId] to [out]; their account folders too when [includeProfile]. */
    fun export(titleId: String, profiles: List<String>, includeProfile: Boolean, out: OutputStream): SaveManifest {
        val records = mutableListOf<Pair<SaveFileRecord, File>>()
        val saveProfiles = profiles.map { xuid ->
            fun add(root: File, prefix: String) = root.walkTopDown().filter { it.isFile }.forEach { f ->
                records += SaveFileRecord("$prefix/${f.relativeTo(root).invariantSeparatorsPath}", f.length(), sha256(f.inputStream())) to f
            }
            add(savesDir(xuid, titleId), "${xuid.uppercase()}/$SAVES")
            val profileDir = ProfilePaths.profileDir(xuid)
            val withProfile = includeProfile && profileDir.isDirectory
            if (withProfile) add(profileDir, "${xuid.uppercase()}/$PROFILE")
            SaveProfile(xuid.uppercase(), gamertagOf(xuid), withProfile)
        }
        val manifest = SaveManifest(titleId.uppercase(), System.currentTimeMillis(), saveProfiles, records.map { it.first })
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry(MANIFEST))
            zip.write(json.encodeToString(SaveManifest.serializer(), manifest).toByteArray())
            zip.closeEntry()
            for ((record, file) in records) {
                zip.putNextEntry(ZipEntry(record.path))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return manifest
    }

    /**
     * Unpacks a backup into [staging] and checks it: the manifest must name [titleId], and every
     * listed file must be there with its size and SHA-256. Throws when it does not hold up.
     */
    fun read(input: InputStream, titleId: String, staging: File): Backup {
        staging.deleteRecursively()
        staging.mkdirs()
        var manifest: SaveManifest? = null
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory) continue
                if (entry.name == MANIFEST) {
                    manifest = json.decodeFromString(SaveManifest.serializer(), zip.readBytes().decodeToString())
                } else {
                    val target = File(staging, entry.name)
                    require(target.canonicalPath.startsWith(staging.canonicalPath + File.separator)) { "Bad entry ${entry.name}" }
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        val m = requireNotNull(manifest) { "No manifest" }
        require(m.titleId.equals(titleId, ignoreCase = true)) { "Backup of ${m.titleId}" }
        for (record in m.files) {
            val f = File(staging, record.path)
            require(f.isFile && f.length() == record.bytes && sha256(f.inputStream()) == record.sha256) { "Damaged ${record.path}" }
        }
        val conflicts = m.files.filter { "/$SAVES/" in it.path }.mapNotNull { record ->
            val xuid = record.path.substringBefore('/')
            val local = File(savesDir(xuid, titleId), record.path.substringAfter("/$SAVES/"))
            record.path.takeIf { local.isFile && sha256(local.inputStream()) != record.sha256 }
        }
        return Backup(m, staging, conflicts)
    }

    /**
     * Writes a checked backup's saves into place. A profile's account folder is written when the
     * profile is missing here, or when [overwriteProfiles] is set.
     */
    fun restore(lease: ContentLease, backup: Backup, overwriteProfiles: Boolean): Int {
        check(lease.isHeld)
        val titleId = backup.manifest.titleId
        require(backup.manifest.profiles.all { XUID.matches(it.xuid) }) { "Bad profile id" }
        var written = 0
        for (profile in backup.manifest.profiles) {
            val saves = File(backup.dir, "${profile.xuid}/$SAVES")
            if (saves.isDirectory) {
                saves.copyRecursively(savesDir(profile.xuid, titleId), overwrite = true)
                written += saves.walkTopDown().count { it.isFile }
            }
            val account = File(backup.dir, "${profile.xuid}/$PROFILE")
            val here = ProfilePaths.profileDir(profile.xuid)
            if (account.isDirectory && (overwriteProfiles || !here.exists())) {
                account.copyRecursively(here, overwrite = true)
            }
        }
        return written
    }

    private fun sha256(input: InputStream): String = input.use(DriverPackageIO::sha256)
}
