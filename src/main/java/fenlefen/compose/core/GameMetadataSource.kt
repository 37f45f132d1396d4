/*
 * Reads what a game or package says about itself. Package headers are parsed here. The content
 * on a disc comes from its $Content folder: read directly from an extracted game folder, and from
 * the emulator core for ISO and ZAR images.
 */
package fenlefen.compose.core

import android.net.Uri
import java.io.File

class GameMetadataSource {

    /** A content package found on a game disc. */
    data class DiscContent(val titleId: String?, val contentType: Int, val displayName: String)

    /** The header of a content package file. */
    data class Header(val titleId: String?, val contentType: Int, val packageName: String, val displayName: String)

    /** The header of the package at [path], or null when it is not a readable package. */
    fun readContentHeader(path: String): Header? {
        val file = File(path)
        val header = StfsHeader.read(file) ?: return null
        val titleId = header.titleId.takeIf { it != 0 }?.let { StfsHeader.titleIdHex(it) }
        return Header(titleId, header.contentType, file.name, header.displayName)
    }

    /** The content packages on the disc at [launchUri]. */
    fun listDiscContent(launchUri: String): List<DiscContent> {
        val path = Uri.parse(launchUri).takeIf { it.scheme == null || it.scheme == "file" }?.path ?: launchUri
        val root = File(path)
        if (root.isDirectory) return fromFolder(File(root, "\$Content"))
        if (!root.isFile) return emptyList()
        // The core lists entries as "TITLEID/TYPE/file name".
        return EmulatorRuntime.emulator?.list_disc_content(root.absolutePath).orEmpty().mapNotNull { entry ->
            val parts = entry.split('/', limit = 3)
            if (parts.size != 3) return@mapNotNull null
            DiscContent(parts[0].takeIf { it.isNotBlank() }, parts[1].toLongOrNull(16)?.toInt() ?: return@mapNotNull null, parts[2])
        }
    }

    private fun fromFolder(content: File): List<DiscContent> =
        content.listFiles().orEmpty().filter { it.isDirectory }.flatMap { title ->
            title.listFiles().orEmpty().filter { it.isDirectory }.flatMap { type ->
                val contentType = type.name.toLongOrNull(16)?.toInt()
                type.listFiles().orEmpty().filter { it.isFile }.mapNotNull { file ->
                    val header = readContentHeader(file.absolutePath)
                    val typeOf = header?.contentType ?: contentType ?: return@mapNotNull null
                    DiscContent(header?.titleId ?: title.name.uppercase(), typeOf, file.name)
                }
            }
        }
}
