package fenlefen.compose.ui.advice

import android.content.Context

/**
 * One-shot loader for the session review. Silent on failure: anything thrown
 * by [SessionReviews.look] yields a null review.
 */
internal class SessionReviewLoader(
    private val context: Context,
    private val gameName: suspend (String, String) -> Pair<String, String>,
) {
    /** The session review, or null if it can't be loaded. */
    suspend fun load(): SessionReview? =
        runCatching { SessionReviews.look(context, gameName) }.getOrNull()
}
