/*
 * Reads the saved fullscreen stretch setting through readFullscreenStretch.
 */
package fenlefen.compose

private suspend fun EmulatorHostActivity.loadFullscreenStretch(): Boolean =
    readFullscreenStretch()
