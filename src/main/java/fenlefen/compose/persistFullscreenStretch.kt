package fenlefen.compose

/** Persist the current fullscreen stretch setting. */
internal suspend fun EmulatorHostActivity.persistFullscreenStretch(): Boolean =
    persistFullscreenStretchConfig(fullscreenStretchEnabled.value)
