/*
 * Finds a title's shader cache files: the files under the cache root whose names start with the
 * title id.
 */
package fenlefen.compose.core

import java.io.File

object ShaderCaches {
    fun files(root: File, titleId: String): List<File> {
        if (titleId.isBlank() || !root.isDirectory) return emptyList()
        return root.walkTopDown().maxDepth(3)
            .filter { it.isFile && it.name.startsWith(titleId, ignoreCase = true) }
            .toList()
    }
}
