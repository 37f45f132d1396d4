/*
 * Installs content from a source path into the content root while storage access is held,
 * returning the emulator's integer status.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.StorageAccess

suspend fun runInstallStatus(srcPath: String): Int {
        // -1 means no emulator is loaded, distinct from the failure status.
        val emulator = EmulatorRuntime.emulator ?: return -1
        return runCatching {
            StorageAccess.acquire().use {
                emulator.install_content(srcPath, ContentPaths.contentRoot().absolutePath)
            }
        // NTSTATUS 0xC0000022 (access denied) when storage access or install fails.
        }.getOrElse { -1073741790 }
    }
