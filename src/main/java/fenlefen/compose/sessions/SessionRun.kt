/*
 * The record of one emulator session, from the moment its process began a launch: where the launch
 * came from, the game, the app version and pid; once the game runs, the title, driver, player,
 * loaded modules and changed settings; the latest performance summary; and how it ended.
 */
package fenlefen.compose.sessions

import java.net.URI
import kotlinx.serialization.Serializable
import fenlefen.compose.driver.DriverIdentity

@Serializable
data class SessionRun(
    val runId: String,
    /** Who started the launch, such as the library or a shortcut. */
    val origin: String,
    val gameUri: String,
    val appVersion: String,
    val pid: Int,
    /** Epoch ms. */
    val startedAt: Long,
    val state: RunState = RunState.OPEN,
    /** Set once the game is running. */
    val titleId: String? = null,
    val driver: DriverIdentity? = null,
    val profileXuid: String? = null,
    /** Hashes of the loaded modules. */
    val modules: List<String> = emptyList(),
    /** Settings that differed from the defaults when the game booted. */
    val settingsAtBoot: Map<String, String>? = null,
    val performance: RunPerformance? = null,
    /** Epoch ms when the game was running; null when it never got there. */
    val runningAt: Long? = null,
    /** Epoch ms of the last sign of life (begin, running, heartbeat). */
    val lastSeenAt: Long = startedAt,
    /** Epoch ms when the run ended, once final. */
    val endedAt: Long? = null,
    /** The system's exit reason (ApplicationExitInfo REASON_*), when one was found. */
    val exitReason: Int? = null,
    val exitDescription: String? = null,
) {
    /** The game's file path, when [gameUri] names a file rather than a content URI. */
    val gamePath: String?
        get() = when {
            gameUri.startsWith("/") -> gameUri
            gameUri.startsWith("file:") -> runCatching { URI(gameUri).path }.getOrNull()
            else -> null
        }

    /** Time played in ms: from running (or begin) to the end or the last sign of life. */
    val playedMs: Long
        get() = ((endedAt ?: lastSeenAt) - (runningAt ?: startedAt)).coerceAtLeast(0)
}
