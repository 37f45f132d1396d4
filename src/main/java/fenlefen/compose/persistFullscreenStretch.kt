package fenlefen.compose

/** Persist the current fullscreen stretch setting. */
private suspend fun EmulatorHostActivity.persistFullscreenStretch(): Boolean =
    persistFullscreenStretchConfig(fullscreenStretchEnabled.value)
