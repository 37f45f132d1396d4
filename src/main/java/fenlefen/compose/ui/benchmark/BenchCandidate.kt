package fenlefen.compose.ui.benchmark

import fenlefen.compose.sessions.BenchRun
import fenlefen.compose.sessions.SessionRun

/**
 * A saved session run paired with the [BenchRun] distilled from it.
 */
public data class BenchCandidate(
  val run: SessionRun,
  val bench: BenchRun,
)
