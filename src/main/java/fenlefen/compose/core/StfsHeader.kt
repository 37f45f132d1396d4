/*
 * Reads the fixed header of an STFS content package ("CON ", "LIVE" or "PIRS"): content type,
 * version, title id and the first display name. Offsets are those of the package metadata block.
 */
package fenlefen.compose.core

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.Locale

internal class StfsHeader private constructor(
    val contentType: Int,
    val version: Int,
    val titleId: Int,
    val displayName: String,
) {
    companion object {
        private const val CONTENT_TYPE = 0x344
        private const val VERSION = 0x358
        private const val TITLE_ID = 0x360
        private const val DISPLAY_NAME = 0x411
        private const val DISPLAY_NAME_BYTES = 0x80
        private const val HEADER_BYTES = DISPLAY_NAME + DISPLAY_NAME_BYTES
        private val MAGICS = setOf("CON ", "LIVE", "PIRS")

        /** The header of [file], or null when it is no STFS package or is too short. */
        fun read(file: File): StfsHeader? = runCatching {
            if (!file.isFile || file.length() < HEADER_BYTES) return null
            val bytes = ByteArray(HEADER_BYTES)
            RandomAccessFile(file, "r").use { it.readFully(bytes) }
            if (String(bytes, 0, 4, Charsets.US_ASCII) !in MAGICS) return null
            val buf = ByteBuffer.wrap(bytes) // big-endian
            val name = String(bytes, DISPLAY_NAME, DISPLAY_NAME_BYTES, Charsets.UTF_16BE).substringBefore('\u0000').trim()
            StfsHeader(buf.getInt(CONTENT_TYPE), buf.getInt(VERSION), buf.getInt(TITLE_ID), name)
        }.getOrNull()

        fun titleIdHex(titleId: Int): String = String.format(Locale.ROOT, "%08X", titleId)
    }
}
