/*
 * Where the patch files live: `<app external files>/patches`, or under the internal files dir,
 * beside the content root.
 */
package fenlefen.compose.patches

import fenlefen.compose.Application
import java.io.File

object PatchPaths {
    fun patchesDir(): File {
        val context = Application.context()
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "patches").apply { mkdirs() }
    }
}
