/*
 * Lists the custom drivers under the driver folder: one package per sub-folder that holds a
 * library. A folder with an installation record is "verified" while every listed file still has
 * its size and digest; a folder without one (an older import) is listed unverified.
 */
package fenlefen.compose.driver

import java.io.File

object InstalledDrivers {

    /** Installed packages under [root], newest first. */
    fun list(root: File): List<InstalledDriverPackage> =
        root.listFiles { f -> f.isDirectory }.orEmpty().mapNotNull { read(it) }.sortedByDescending { it.installedAt }

    /** The name a package's [library] is listed by: its meta.json name (else the library's) and version. */
    fun nameOf(library: File): String = meta(library.parentFile).let { listOfNotNull(it?.name ?: library.nameWithoutExtension, it?.version).joinToString(" ") }

    private fun meta(dir: File?): DriverPackageIO.Meta? = dir?.let { File(it, DriverPackageIO.META) }?.takeIf { it.isFile }
        ?.let { runCatching { DriverPackageIO.json.decodeFromString(DriverPackageIO.Meta.serializer(), it.readText()) }.getOrNull() }

    private fun read(dir: File): InstalledDriverPackage? {
        val record = File(dir, DriverPackageIO.RECORD).takeIf { it.isFile }
            ?.let { runCatching { DriverPackageIO.json.decodeFromString(DriverInstallation.serializer(), it.readText()) }.getOrNull() }
        val library = record?.let { File(dir, it.library) }?.takeIf { it.isFile }
            ?: dir.listFiles { f -> f.isFile && f.name.endsWith(".so") }.orEmpty().singleOrNull()
            ?: return null
        val meta = meta(dir)
        val verified = record != null && record.files.all { f ->
            val file = File(dir, f.name)
            file.isFile && file.length() == f.size && file.inputStream().use(DriverPackageIO::sha256) == f.sha256
        }
        val files = dir.listFiles { f -> f.isFile }.orEmpty()
        return InstalledDriverPackage(
            library = library,
            name = meta?.name ?: library.nameWithoutExtension,
            version = meta?.version,
            bytes = files.sumOf { it.length() },
            installedAt = record?.let { File(dir, DriverPackageIO.RECORD).lastModified() } ?: library.lastModified(),
            verifiedLayout = verified,
        )
    }
}
