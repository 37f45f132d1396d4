package fenlefen.compose.ui.content

import android.content.Context
import androidx.core.content.edit

/**
 * Tiny persistent store for the list of folder paths the user has
 * registered.
 *
 * Newline-separated string in a small private SharedPreferences file.
 */
object ContentFolders {

    private const val PREFS = "content_folders"

    private const val KEY = "folders"

    /** Snapshot of currently-registered folder paths, in user-add order. */
    fun read(context: Context): List<String> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
            ?: return emptyList()
        return raw.split('\n').filter { it.isNotBlank() }
    }

    /** Register [path]. Idempotent — adding the same path twice keeps a single entry. */
    fun add(context: Context, path: String) {
        val cleaned = path.trimEnd('/').ifEmpty { "/" }
        write(context, (read(context) + cleaned).distinct())
    }

    /** Forget [path]. No-op if not registered. */
    fun remove(context: Context, path: String) {
        write(context, read(context) - path)
    }

    private fun write(context: Context, folders: List<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit { putString(KEY, folders.joinToString("\n")) }
    }
}
