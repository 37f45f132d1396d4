/*
 * Where a recorded session run stands: open while its process may still be playing, then one of
 * the four endings.
 */
package fenlefen.compose.sessions

import kotlinx.serialization.Serializable

@Serializable
enum class RunState {
    /** Begun and not yet ended or reconciled. */
    OPEN,

    /** Left in an orderly way after the game was running. */
    ENDED,

    /** Left in an orderly way before the game was running. */
    CLOSED_EARLY,

    /** The process crashed, stopped answering or failed to start. */
    FAILED,

    /** The process went away without leaving: killed by the system or with no record at all. */
    INTERRUPTED,
    ;

    /** True once the run can no longer change state. */
    val final: Boolean get() = this != OPEN
}
