/*
 * Builds a cover store rooted at the covers folder under the app's files directory and asks
 * LaunchArt for the title's file.
 */
package fenlefen.compose

import java.io.File
import kotlinx.coroutines.CoroutineScope
import fenlefen.compose.core.LaunchArt
import fenlefen.compose.data.CoverStore

// Resolves the launch card's cover art from the covers store; null when the
// lookup fails.
suspend fun CoroutineScope.loadLaunchArt(
    activity: EmulatorHostActivity,
    activeTitle: String?,
): java.io.File? = runCatching {
    LaunchArt.forTitle(CoverStore(File(activity.filesDir, "covers")), activeTitle)
}.getOrNull()
