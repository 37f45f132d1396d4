/*
 * Save backups in a folder the user picked through the system (a SAF tree, for example one a cloud
 * app syncs). Publishing writes a backup of one title into it; with automatic sync on, the app
 * publishes after each session of that title. The folder, the per-title switch and the last
 * publish time are kept in the SharedPreferences file "backup_sync".
 */
package fenlefen.compose.saves

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.OutputStream
import java.util.Locale

object BackupSync {
    private const val PREFS = "backup_sync"
    private const val FOLDER = "folder"
    private const val MIME = "application/zip"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The chosen folder, null when none is chosen. */
    fun folder(context: Context): Uri? = prefs(context).getString(FOLDER, null)?.let(Uri::parse)

    /** Keeps [uri] (a tree from OpenDocumentTree) with a persistable permission. */
    fun setFolder(context: Context, uri: Uri) {
        context.contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        prefs(context).edit().putString(FOLDER, uri.toString()).apply()
    }

    fun isAutomatic(context: Context, titleId: String): Boolean = prefs(context).getBoolean(autoKey(titleId), false)

    fun setAutomatic(context: Context, titleId: String, enabled: Boolean) {
        prefs(context).edit().putBoolean(autoKey(titleId), enabled).apply()
    }

    /** When [titleId] was last published (epoch ms), null when never. */
    fun lastPublished(context: Context, titleId: String): Long? =
        prefs(context).getLong(lastKey(titleId), 0L).takeIf { it > 0L }

    /** The backups of [titleId] in the folder, newest first. */
    fun remoteBackups(context: Context, titleId: String): List<DocumentFile> {
        val tree = folderFile(context) ?: return emptyList()
        val prefix = titleId.uppercase(Locale.ROOT) + "-"
        return tree.listFiles().filter { it.isFile && it.name?.startsWith(prefix) == true && it.name?.endsWith(".zip") == true }
            .sortedByDescending { it.lastModified() }
    }

    /** Writes a new backup file of [titleId] into the folder with [write], and records the time. */
    fun publish(context: Context, titleId: String, write: (OutputStream) -> Unit) {
        val tree = checkNotNull(folderFile(context)) { "No sync folder" }
        val now = System.currentTimeMillis()
        val file = checkNotNull(tree.createFile(MIME, "${titleId.uppercase(Locale.ROOT)}-$now.zip")) { "Cannot create a file" }
        try {
            checkNotNull(context.contentResolver.openOutputStream(file.uri)) { "Cannot write ${file.uri}" }.use(write)
        } catch (e: Throwable) {
            file.delete()
            throw e
        }
        prefs(context).edit().putLong(lastKey(titleId), now).apply()
    }

    private fun folderFile(context: Context): DocumentFile? =
        folder(context)?.let { DocumentFile.fromTreeUri(context, it) }?.takeIf { it.canRead() }

    private fun autoKey(titleId: String) = "auto_" + titleId.uppercase(Locale.ROOT)
    private fun lastKey(titleId: String) = "last_" + titleId.uppercase(Locale.ROOT)
}
