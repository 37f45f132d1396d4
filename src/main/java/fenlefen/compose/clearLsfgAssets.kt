/*
 * Deletes the cached bundled assets and returns any failure as a Result.
 */
package fenlefen.compose

import fenlefen.compose.core.LsfgAssets

internal fun clearLsfgAssets(activity: EmulatorHostActivity): Result<Unit> =
    runCatching { LsfgAssets.clear(activity.applicationContext) }
