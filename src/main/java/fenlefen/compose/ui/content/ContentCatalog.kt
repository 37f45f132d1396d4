/*
 * Where content packages are on disk: the package files of a folder (Downloads or a registered
 * folder), the titles that have installed content, and the free space of the content root. A
 * package file is recognised by its STFS header (CON, LIVE or PIRS magic), not by its name, since
 * packages usually have none.
 */
package fenlefen.compose.ui.content

import android.os.StatFs
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.core.ContentPaths

object ContentCatalog {
    private val MAGICS = listOf("CON ", "LIVE", "PIRS")
    private val TITLE_ID = Regex("[0-9A-Fa-f]{8}")
    /** The owner folder of content no profile owns (see ContentPaths). */
    private const val SHARED_OWNER = "0000000000000000"

    /** Package files directly in [dir]; empty for null or an unreadable folder. */
    fun packagesIn(dir: File?): List<File> =
        dir?.listFiles { f -> f.isFile }.orEmpty().filter { isPackage(it) }.sortedBy { it.name }

    /** Package files anywhere under [root]. */
    fun packagesUnder(root: File): List<File> =
        if (!root.isDirectory) emptyList()
        else root.walkTopDown().filter { it.isFile && isPackage(it) }.sortedBy { it.path }.toList()

    /** Title folders (8 hex digits) of the shared owner that hold anything. */
    fun titlesWithContent(contentRoot: File): List<String> =
        File(contentRoot, SHARED_OWNER)
            .listFiles { f -> f.isDirectory && TITLE_ID.matches(f.name) }.orEmpty()
            .filter { it.list()?.isNotEmpty() == true }
            .map { it.name.uppercase() }
            .sorted()

    /** Free bytes where the content root lives. */
    suspend fun freeBytes(): Long = withContext(Dispatchers.IO) {
        val root = ContentPaths.contentRoot().apply { mkdirs() }
        StatFs(root.path).availableBytes
    }

    private fun isPackage(f: File): Boolean = f.length() >= 4 && runCatching {
        val magic = ByteArray(4)
        f.inputStream().use { it.read(magic) }
        String(magic, Charsets.US_ASCII) in MAGICS
    }.getOrDefault(false)
}
