/*
 * Turns launch options into a command-line argument list, reading the configured profile slots
 * only when a profile xuid is set.
 */
package fenlefen.compose.ui.library

import fenlefen.compose.core.LaunchOptions
import fenlefen.compose.core.LaunchToken

internal fun buildLaunchArgs(options: LaunchOptions, model: GameLibraryViewModel): List<String> {
    // Failing to read the slots falls back to an empty list instead of aborting the launch.
    val profile = options.profileXuid?.let {
        try {
            model.configuredSlots()
        } catch (_: Throwable) {
            emptyList()
        }
    } ?: emptyList()
    val args = options.toArgs(profile)
    LaunchToken.get(model.appContext.filesDir)
    return args
}
