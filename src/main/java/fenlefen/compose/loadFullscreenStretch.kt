/*
 * Reads the saved fullscreen stretch setting through readFullscreenStretch.
 */
package fenlefen.compose

internal suspend fun EmulatorHostActivity.loadFullscreenStretch(): Boolean =
    readFullscreenStretch()
