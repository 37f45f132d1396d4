/*
 * Builds driver zips in a temporary folder and installs them with DriverPackageIO.installInto. A
 * package with a library and a meta.json installs as a verified download, and InstalledDrivers
 * lists it with its name and version. Changing the library afterwards makes its layout unverified.
 * A wrong checksum, or a library for machine 62 instead of 183, must throw and leave the
 * destination empty.
 */
package fenlefen.compose.driver

import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DriverPackageTest {
    private val root: File = Files.createTempDirectory("drivers").toFile()

    /** An ELF64 little-endian shared object header for [machine]. */
    private fun elf(machine: Int) = ByteArray(128).also {
        byteArrayOf(0x7F, 'E'.code.toByte(), 'L'.code.toByte(), 'F'.code.toByte(), 2, 1).copyInto(it)
        // The machine number goes into bytes 18 and 19, low byte first.
        it[16] = 3; it[18] = machine.toByte(); it[19] = (machine shr 8).toByte()
    }

    /**
     * Every call writes the same pkg.zip, replacing the previous one.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>) = File(root, "pkg.zip").also { f ->
        ZipOutputStream(f.outputStream()).use { z -> entries.forEach { (n, b) -> z.putNextEntry(ZipEntry(n)); z.write(b); z.closeEntry() } }
    }

    /**
     * Lowercase hex of the whole file's SHA-256, the form passed as the expected checksum.
     */
    private fun sha(f: File) = MessageDigest.getInstance("SHA-256").digest(f.readBytes()).joinToString("") { "%02x".format(it) }

    @Test
    fun installsAZipAndListsItVerified() {
        val archive = zip("turnip/libvulkan_freedreno.so" to elf(183), "meta.json" to """{"name":"Turnip","version":"25.1"}""".toByteArray())
        val dest = File(root, "installed")
        val installed = DriverPackageIO.installInto(dest, archive, sha(archive))
        assertTrue(installed.verifiedDownload)
        assertEquals("libvulkan_freedreno.so", installed.library.name)

        val pkg = InstalledDrivers.list(dest).single()
        assertEquals(Triple("Turnip", "25.1", true), Triple(pkg.name, pkg.version, pkg.verifiedLayout))

        // One extra byte is enough to fail verification.
        installed.library.appendBytes(byteArrayOf(1))
        assertFalse("a changed file is no longer verified", InstalledDrivers.list(dest).single().verifiedLayout)
    }

    @Test
    fun refusesAWrongChecksumOrANonArm64LibraryAndLeavesNothing() {
        val dest = File(root, "installed")
        // No real checksum can equal "00", and the second install passes no checksum, so only the
        // machine number refuses it.
        assertThrows(IllegalArgumentException::class.java) { DriverPackageIO.installInto(dest, zip("a.so" to elf(183)), "00") }
        assertThrows(IllegalArgumentException::class.java) { DriverPackageIO.installInto(dest, zip("a.so" to elf(62)), null) }
        // Neither failed install leaves any file in the destination.
        assertTrue(dest.listFiles().orEmpty().isEmpty())
    }
}
