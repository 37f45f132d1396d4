/*
 * Runs a permanent delete through the loaded emulator. A missing emulator or any thrown failure
 * becomes a fixed status code, never an exception.
 */
package fenlefen.compose.ui.content

import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.ui.content.ContentManagerViewModel.ContentEntry

/**
 * Deletes [entry]'s content files permanently and returns the emulator's status code. `-1` is
 * reported when the emulator is not loaded and `0xC0000022` when acquiring storage or deleting throws.
 */
internal suspend fun ContentManagerViewModel.deleteForGoodStatus(entry: ContentEntry): Int {
    val emu = EmulatorRuntime.emulator ?: return -1
    // The fallback -1073741790 is 0xC0000022 read as a signed Int. Any status the emulator itself
    // returns passes through unchanged.
    return runCatching {
        StorageAccess.acquire().use { emu.delete_content(ContentPaths.contentRoot().absolutePath, titleOf(entry), entry.contentType, entry.pkgDir) }
    }.getOrDefault(-1073741790)
}
