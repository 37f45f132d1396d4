/*
 * Clears a pending boot guard for a tid, wrapping any exception in a Result.
 */
package fenlefen.compose

internal suspend fun EmulatorHostActivity.clearPendingBootGuard(tid: String): Result<Unit> =
    runCatching { profileBootGuard.clearPending(tid) }
