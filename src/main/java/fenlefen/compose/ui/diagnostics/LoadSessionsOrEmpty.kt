/*
 * Gives diagnostics code a session-loading helper whose caller receives a list and never a thrown
 * error.
 */
package fenlefen.compose.ui.diagnostics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the sessions; any failure while loading yields an empty list.
 */
internal suspend fun CoroutineScope.loadSessionsOrEmpty(load: suspend () -> List<DiagSession>): List<DiagSession> =
  try {
    load()
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    emptyList()
  }
