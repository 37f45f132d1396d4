/*
 * The frame-generation (LSFG) shader assets the APK bundles under assets/lsfg. The core needs
 * them as plain files, so cache copies them once into <noBackupFilesDir>/lsfg; clear removes the
 * copy.
 */
package fenlefen.compose.core

import android.content.Context
import java.io.File
import java.io.IOException

object LsfgAssets {
    private const val ASSET_DIR = "lsfg"

    /** The folder of the staged assets, copying them first when needed; null when the APK has none. */
    @Synchronized
    fun cache(context: Context): File? {
        val names = context.assets.list(ASSET_DIR).orEmpty()
        if (names.isEmpty()) return null
        val target = File(context.noBackupFilesDir, ASSET_DIR)
        if (names.all { File(target, it).isFile }) return target
        target.mkdirs()
        names.forEach { name ->
            val tmp = File(target, "$name.tmp")
            context.assets.open("$ASSET_DIR/$name").use { input -> tmp.outputStream().use { input.copyTo(it) } }
            if (!tmp.renameTo(File(target, name))) throw IOException("Could not stage $name")
        }
        return target
    }

    /** Deletes the staged copy. */
    @Synchronized
    fun clear(context: Context) {
        val target = File(context.noBackupFilesDir, ASSET_DIR)
        if (target.exists() && !target.deleteRecursively()) throw IOException("Could not delete $target")
    }
}
