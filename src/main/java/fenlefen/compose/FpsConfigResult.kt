package fenlefen.compose

import fenlefen.compose.settings.FpsConfigSnapshot

/** Reads the [title]'s FPS snapshot, with any failure captured inside the
 *  result instead of thrown to the caller. */
internal suspend fun EmulatorHostActivity.refreshFpsConfigResult(title: String): Result<FpsConfigSnapshot> =
    runCatching { inGameConfig.fpsSnapshot(title) }
