/*
 * Unpacks a driver archive (a zip holding one arm64 .so, optionally a meta.json with name,
 * version and library) into a new folder under the app's driver folder. The archive's SHA-256 is
 * compared with the expected one when given, the library is checked, and an installation record
 * ("installation.json": archive digest, library, every file with its digest and size) is written
 * last, so InstalledDrivers can tell a complete install from a broken one.
 */
package fenlefen.compose.driver

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import fenlefen.compose.Application

object DriverPackageIO {
    internal const val RECORD = "installation.json"
    internal const val META = "meta.json"
    internal val json = Json { ignoreUnknownKeys = true }

    /** The metadata a driver archive may carry. */
    @Serializable
    internal data class Meta(val name: String? = null, val version: String? = null, val library: String? = null)

    class Installed(val library: File, val sha256: String, val verifiedDownload: Boolean)

    /** Installs [archive] into the app's driver folder; see [installInto]. */
    fun install(archive: File, expectedSha256: String?): Installed =
        installInto(Application.get_custom_driver_dir(), archive, expectedSha256)

    /** Copies a picked zip ([uri]) to the cache and installs it, unverified. */
    fun import(context: Context, uri: Uri): Installed {
        val tmp = File(context.cacheDir, "driver-import.zip")
        try {
            checkNotNull(context.contentResolver.openInputStream(uri)) { uri.toString() }.use { input ->
                tmp.outputStream().use { input.copyTo(it) }
            }
            return install(tmp, null)
        } finally {
            tmp.delete()
        }
    }

    /**
     * Unpacks [archive] into a new folder of [root]. Throws when the digest differs from
     * [expectedSha256], when the zip holds no single library to use, or when the library is no
     * arm64 shared object; the new folder is removed then.
     */
    fun installInto(root: File, archive: File, expectedSha256: String?): Installed {
        val digest = archive.inputStream().use { sha256(it) }
        if (expectedSha256 != null) {
            require(digest.equals(expectedSha256, ignoreCase = true)) { "Checksum mismatch: expected $expectedSha256, got $digest" }
        }
        val dir = File(root, "${System.currentTimeMillis()}-${digest.take(8)}")
        check(dir.mkdirs()) { "Cannot create $dir" }
        try {
            ZipInputStream(archive.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (entry.isDirectory) continue
                    // Folders inside the zip are flattened; a driver is a handful of files.
                    val name = entry.name.substringAfterLast('/')
                    if (name.isEmpty() || name == RECORD) continue
                    File(dir, name).outputStream().use { zip.copyTo(it) }
                }
            }
            val meta = File(dir, META).takeIf { it.isFile }?.let { runCatching { json.decodeFromString(Meta.serializer(), it.readText()) }.getOrNull() }
            val libraries = dir.listFiles { f -> f.isFile && f.name.endsWith(".so") }.orEmpty()
            val library = meta?.library?.let { File(dir, it.substringAfterLast('/')) }?.takeIf { it.isFile }
                ?: libraries.singleOrNull()
                ?: throw IllegalArgumentException(if (libraries.isEmpty()) "No driver library in the archive" else "Several libraries and no meta.json naming one")
            DriverPackageInstaller.validateArm64Library(library)
            val files = dir.listFiles { f -> f.isFile }.orEmpty().sortedBy { it.name }
                .map { DriverInstalledFile(it.name, it.inputStream().use(::sha256), it.length()) }
            val record = DriverInstallation(archiveSha256 = digest, library = library.name, files = files)
            File(dir, RECORD).writeText(json.encodeToString(DriverInstallation.serializer(), record))
            return Installed(library, digest, expectedSha256 != null)
        } catch (e: Exception) {
            dir.deleteRecursively()
            throw e
        }
    }

    internal fun sha256(input: InputStream): String {
        val md = MessageDigest.getInstance("SHA-256")
        val buf = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            md.update(buf, 0, n)
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
