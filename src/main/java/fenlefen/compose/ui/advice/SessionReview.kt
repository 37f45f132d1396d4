package fenlefen.compose.ui.advice

import fenlefen.compose.sessions.SessionAdvice
import fenlefen.compose.sessions.SessionRun

/** A session awaiting review, with its advice. */
class SessionReview(
    val run: SessionRun,
    val titleId: String,
    val name: String,
    val advice: List<SessionAdvice.Advice>,
)
