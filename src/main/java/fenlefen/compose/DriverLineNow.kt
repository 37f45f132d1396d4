package fenlefen.compose

/** One fresh read of the GPU driver path configured for [title];
 *  null if the lookup fails. */
internal suspend fun EmulatorHostActivity.driverLineNow(title: String): String? =
    runCatching { inGameConfig.driverPath(title) }.getOrNull()
