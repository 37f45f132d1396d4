/*
 * Reads the setting for whether the debug overlay is shown.
 */
package fenlefen.compose

internal suspend fun EmulatorHostActivity.loadShowDebugOverlay(): Boolean =
    readShowDebugOverlay()
