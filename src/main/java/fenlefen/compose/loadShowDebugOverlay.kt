/*
 * Reads the setting for whether the debug overlay is shown.
 */
package fenlefen.compose

private suspend fun EmulatorHostActivity.loadShowDebugOverlay(): Boolean =
    readShowDebugOverlay()
