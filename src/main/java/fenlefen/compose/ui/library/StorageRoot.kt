/*
 * Describes one storage volume: its display label, its root directory, and whether it is
 * removable.
 */
package fenlefen.compose.ui.library

import java.io.File

data class StorageRoot(val label: String, val dir: File, val removable: Boolean)
