/*
 * Immutable value describing one save: its file, optional display name, file count, byte total and
 * last-modified value.
 */
package fenlefen.compose.saves

data class SaveEntry(val file: String, val displayName: String?, val files: Int, val bytes: Long, val lastModified: Long)
