/*
 * Looks up a stored session run whose driver is already resolved, optionally matching the title id
 * while ignoring case, and turns any read failure into null.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.sessions.SessionRun
import fenlefen.compose.sessions.SessionRuns

/** The first run that already has a driver resolved, restricted to `title` when given;
 *  null while none resolved or when the runs can't be read. */
internal suspend fun findDriverRun(title: String?): SessionRun? = runCatching {
    SessionRuns.store().runs().firstOrNull { run ->
        run.driver != null && (title == null ||
            run.titleId.equals(title, ignoreCase = true))
    }
}.getOrNull()
