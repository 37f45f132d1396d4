/*
 * Reads the header of a save-state file as the core writes it: "XSAVSTUB" (8 bytes), format
 * version (int, 1), title id (8 ASCII characters), saved time (long, unix seconds), frame count
 * (long); big-endian. Any other file gives null, which marks the slot's header as corrupt.
 */
package fenlefen.compose.savestate

import java.io.DataInputStream
import java.io.File

object XsavHeaderReader : MetadataReader {
    private val MAGIC = "XSAVSTUB".toByteArray(Charsets.US_ASCII)
    private const val VERSION = 1

    override fun read(xsavFile: File): XsavSlotMetadata? = runCatching {
        DataInputStream(xsavFile.inputStream().buffered()).use { input ->
            val magic = ByteArray(MAGIC.size).also { input.readFully(it) }
            if (!magic.contentEquals(MAGIC) || input.readInt() != VERSION) return null
            val titleId = ByteArray(8).also { input.readFully(it) }.toString(Charsets.US_ASCII)
            val saved = input.readLong()
            input.readLong() // frame count, not shown
            XsavSlotMetadata(titleId.trim().ifEmpty { null }, saved)
        }
    }.getOrNull()
}
