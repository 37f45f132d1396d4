/*
 * The store access runs inside runCatching, so any exception becomes null; the function must be
 * called from a coroutine.
 */
package fenlefen.compose.ui.settings

import fenlefen.compose.sessions.SessionRuns

/** Driver library ("" for the system driver) of the first recorded run that has a driver, or null if there is none or the lookup fails. */
internal suspend fun driverLabel(): String? = runCatching {
    SessionRuns.store().runs().firstOrNull { it.driver != null }?.driver?.library
}.getOrNull()
