package fenlefen.compose

/**
 * Persists the fullscreen stretch preference; returns whether it was saved.
 */
internal fun persistStretchConfig(activity: EmulatorHostActivity, enabled: Boolean): Boolean =
    activity.persistFullscreenStretchConfig(enabled)
