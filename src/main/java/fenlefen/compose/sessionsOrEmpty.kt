/*
 * Lists recorded log sessions and treats any lookup failure as no sessions.
 */
package fenlefen.compose

import fenlefen.compose.core.SessionLogs

internal fun sessionsOrEmpty(): List<SessionLogs.Session> =
    runCatching { SessionLogs.sessions() }.getOrDefault(emptyList())
