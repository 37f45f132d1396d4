package fenlefen.compose.ui.library

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File
import fenlefen.compose.R

/**
 * Device's mounted storage volumes. Internal is the legacy external-storage
 * dir; removable volumes come from StorageManager. Display paths map /sdcard
 * onto the internal root and render as the root's label followed by the
 * path relative to that root.
 */
object StoragePaths {

    fun roots(context: Context): List<StorageRoot> {
        val internal = Environment.getExternalStorageDirectory() ?: File("/")
        val out = mutableListOf(
            StorageRoot(context.getString(R.string.browse_internal), internal, removable = false),
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                for (vol in sm.storageVolumes) {
                    if (vol.isPrimary) continue
                    val state = vol.state
                    if (state != Environment.MEDIA_MOUNTED && state != Environment.MEDIA_MOUNTED_READ_ONLY) continue
                    val dir = vol.directory ?: continue
                    val label = vol.getDescription(context) ?: dir.name
                    out += StorageRoot(label, dir, removable = true)
                }
            } catch (_: Exception) {
                // Fall back to internal storage only.
            }
        }
        return out
    }

    /** The deepest root containing [path]. */
    fun rootOf(path: String, roots: List<StorageRoot>): StorageRoot? =
        roots.filter { inside(path, it.dir.absolutePath) }
            .maxByOrNull { it.dir.absolutePath.length }

    fun display(path: String, roots: List<StorageRoot>): String {
        // Map /sdcard onto the first non-removable root's path.
        val primary = roots.firstOrNull { !it.removable }
        val canon = if (primary != null && inside(path, "/sdcard"))
            primary.dir.absolutePath + path.removePrefix("/sdcard") else path
        val root = rootOf(canon, roots) ?: return path
        val rel = canon.removePrefix(root.dir.absolutePath).split('/').filter { it.isNotEmpty() }
        return (listOf(root.label) + rel).joinToString("/")
    }

    private fun inside(path: String, dir: String) =
        path == dir || path.startsWith(dir.trimEnd('/') + "/")
}
