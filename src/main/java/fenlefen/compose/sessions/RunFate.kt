/*
 * How an earlier process of this app ended, as Android recorded it (ApplicationExitInfo): its pid,
 * the reason code (the REASON_* values), when, and the system's description.
 */
package fenlefen.compose.sessions

data class RunFate(
    val pid: Int,
    val reason: Int,
    val timestampMs: Long,
    val description: String? = null,
) {
    /** The state a still-open run of this process ends in. */
    fun endState(wasRunning: Boolean): RunState = when (reason) {
        // EXIT_SELF, USER_REQUESTED, USER_STOPPED
        1, 10, 11 -> if (wasRunning) RunState.ENDED else RunState.CLOSED_EARLY
        // CRASH, CRASH_NATIVE, ANR, INITIALIZATION_FAILURE
        4, 5, 6, 7 -> RunState.FAILED
        else -> RunState.INTERRUPTED
    }
}
