/*
 * Reads a game's identity (title id, media id, disc n of m) from the execution-info field of its
 * XEX2 header. For a disc image it first finds default.xex in the XDVDFS root folder of the game
 * partition. A compressed ZAR image needs the native core to be read, so it gives no header here.
 */
package fenlefen.compose.data

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

object GameHeaders {

    data class Header(val titleId: String, val mediaId: String?, val discNumber: Int, val discCount: Int)

    /** The header of [file] read as [format]; null when it has none or it can't be read. */
    fun read(file: File, format: GameFormat): Header? = runCatching {
        RandomAccessFile(file, "r").use { raf ->
            when (format) {
                GameFormat.XEX -> xex(raf, 0L, raf.length())
                GameFormat.ISO -> defaultXexOnDisc(raf)?.let { (start, size) -> xex(raf, start, size) }
                GameFormat.ZAR -> null
            }
        }
    }.getOrNull()

    private fun xex(raf: RandomAccessFile, start: Long, size: Long): Header? {
        if (size < XEX_HEAD) return null
        val head = readAt(raf, start, XEX_HEAD)
        if (head.getInt(0) != XEX2_MAGIC) return null
        val count = head.getInt(0x14)
        if (count !in 0..MAX_OPTIONAL_HEADERS) return null
        val table = readAt(raf, start + XEX_HEAD, count * 8)
        for (i in 0 until count) {
            if (table.getInt(i * 8) != EXECUTION_INFO) continue
            val at = table.getInt(i * 8 + 4).toLong() and 0xFFFFFFFFL
            if (at + EXECUTION_INFO_SIZE > size) return null
            val info = readAt(raf, start + at, EXECUTION_INFO_SIZE)
            val titleId = info.getInt(12)
            if (titleId == 0) return null
            val mediaId = info.getInt(0)
            val count0 = (info.get(19).toInt() and 0xFF).coerceAtLeast(1)
            val number = (info.get(18).toInt() and 0xFF).coerceIn(1, count0)
            return Header(hex(titleId), if (mediaId == 0) null else hex(mediaId), number, count0)
        }
        return null
    }

    /** Start and size of default.xex in the image's game partition, or null. */
    private fun defaultXexOnDisc(raf: RandomAccessFile): Pair<Long, Long>? {
        for (partition in PARTITIONS) {
            val descriptor = partition + 32 * SECTOR
            if (descriptor + 28 > raf.length()) continue
            val vd = readAt(raf, descriptor, 28).order(ByteOrder.LITTLE_ENDIAN)
            if (String(vd.array(), 0, 20, Charsets.US_ASCII) != XDVDFS_MAGIC) continue
            val rootSector = vd.getInt(20).toLong() and 0xFFFFFFFFL
            val rootSize = vd.getInt(24).toLong() and 0xFFFFFFFFL
            if (rootSize !in 14..MAX_ROOT_DIR) return null
            val dir = readAt(raf, partition + rootSector * SECTOR, rootSize.toInt()).order(ByteOrder.LITTLE_ENDIAN)
            // The entries form a binary tree; walk all of it, never visiting an entry twice.
            val pending = ArrayDeque(listOf(0))
            val seen = HashSet<Int>()
            while (pending.isNotEmpty()) {
                val off = pending.removeLast()
                if (!seen.add(off) || off + 14 > rootSize) continue
                val left = vd16(dir, off)
                if (left == 0xFFFF) continue
                val nameLength = dir.get(off + 13).toInt() and 0xFF
                if (off + 14 + nameLength > rootSize) continue
                val name = String(dir.array(), off + 14, nameLength, Charsets.US_ASCII)
                if (name.equals("default.xex", ignoreCase = true)) {
                    val sector = dir.getInt(off + 4).toLong() and 0xFFFFFFFFL
                    return partition + sector * SECTOR to (dir.getInt(off + 8).toLong() and 0xFFFFFFFFL)
                }
                if (left != 0) pending.add(left * 4)
                val right = vd16(dir, off + 2)
                if (right != 0) pending.add(right * 4)
            }
            return null
        }
        return null
    }

    private fun vd16(b: ByteBuffer, at: Int): Int = b.getShort(at).toInt() and 0xFFFF

    private fun readAt(raf: RandomAccessFile, at: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        raf.seek(at)
        raf.readFully(bytes)
        return ByteBuffer.wrap(bytes)
    }

    private fun hex(v: Int): String = String.format(Locale.US, "%08X", v)

    private const val XEX2_MAGIC = 0x58455832 // "XEX2"
    private const val XEX_HEAD = 24
    private const val MAX_OPTIONAL_HEADERS = 256
    private const val EXECUTION_INFO = 0x00040006
    private const val EXECUTION_INFO_SIZE = 24
    private const val XDVDFS_MAGIC = "MICROSOFT*XBOX*MEDIA"
    private const val SECTOR = 2048L
    private const val MAX_ROOT_DIR = 1L shl 22

    /** Where the game partition starts: rebuilt image, then the XGD3, XGD2 and XGD1 layouts. */
    private val PARTITIONS = longArrayOf(0L, 0x2080000L, 0xFD90000L, 0x18300000L)
}
