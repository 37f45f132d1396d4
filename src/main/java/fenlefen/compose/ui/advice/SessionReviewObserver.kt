/*
 * Runs the session review load on the IO dispatcher, then writes the outcome into a Compose state
 * holder so that readers of that state recompose once the load returns.
 */
package fenlefen.compose.ui.advice

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads [SessionReviewLoader] on Dispatchers.IO and delivers the result onto
 * [review], swallowing any failure with a null result.
 */
internal class SessionReviewObserver(
    private val context: Context,
    private val gameName: suspend (String, String) -> Pair<String, String>,
    private val review: MutableState<SessionReview?>,
) {
    /** Loads on IO and commits the result to [review]. */
    suspend fun observe() {
        val loaded = withContext(Dispatchers.IO) {
            SessionReviewLoader(context, gameName).load()
        }
        // This write runs after withContext returns, back on the caller's dispatcher, and a null
        // result replaces any review already held.
        review.value = loaded
    }
}
