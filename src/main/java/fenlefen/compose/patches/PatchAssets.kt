/*
 * Lists patch file names and reads one file's text, which may throw IOException.
 */
package fenlefen.compose.patches

import java.io.IOException

interface PatchAssets {
    fun list(): List<String>

    @Throws(IOException::class)
    fun read(fileName: String): String
}
