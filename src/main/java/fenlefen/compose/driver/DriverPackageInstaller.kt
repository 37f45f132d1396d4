/*
 * Checks that a driver library can be loaded by this app at all: an ELF64, little-endian shared
 * object for AArch64 (e_machine 183). Anything else would only fail later inside the loader.
 */
package fenlefen.compose.driver

import java.io.File
import java.io.RandomAccessFile

object DriverPackageInstaller {
    private const val ET_DYN = 3
    private const val EM_AARCH64 = 183

    /** Throws [IllegalArgumentException] unless [file] is an arm64 ELF shared object. */
    fun validateArm64Library(file: File) {
        require(file.isFile && file.length() >= 64) { "${file.name}: not an ELF library" }
        val head = ByteArray(20)
        RandomAccessFile(file, "r").use { it.readFully(head) }
        require(head[0] == 0x7F.toByte() && head[1] == 'E'.code.toByte() && head[2] == 'L'.code.toByte() && head[3] == 'F'.code.toByte()) {
            "${file.name}: not an ELF library"
        }
        require(head[4].toInt() == 2) { "${file.name}: not a 64-bit library" }
        require(head[5].toInt() == 1) { "${file.name}: not little-endian" }
        val type = (head[16].toInt() and 0xFF) or ((head[17].toInt() and 0xFF) shl 8)
        val machine = (head[18].toInt() and 0xFF) or ((head[19].toInt() and 0xFF) shl 8)
        require(type == ET_DYN) { "${file.name}: not a shared library" }
        require(machine == EM_AARCH64) { "${file.name}: not built for arm64" }
    }
}
