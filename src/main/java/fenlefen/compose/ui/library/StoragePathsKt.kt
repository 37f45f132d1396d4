/*
 * Compose helpers that load the device's storage roots once per composition and format paths
 * against them.
 */
@file:JvmName("StoragePathsKt")

package fenlefen.compose.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberStorageRoots(): List<StorageRoot> {
    val context = LocalContext.current
    // Keyless remember, so volumes mounted or removed later are not picked up.
    return remember { StoragePaths.roots(context) }
}

@Composable
fun displayPath(path: String): String = StoragePaths.display(path, rememberStorageRoots())
