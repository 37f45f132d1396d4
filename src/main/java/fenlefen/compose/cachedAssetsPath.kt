package fenlefen.compose

import fenlefen.compose.core.LsfgAssets

/**
 * Staged bundled assets, or null when running without them.
 */
internal fun cachedAssetsPath(activity: EmulatorHostActivity): String? =
    runCatching { LsfgAssets.cache(activity.applicationContext)?.path }.getOrNull()
