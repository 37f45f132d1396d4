/*
 * Play history of one title, drawn from its recorded runs.
 */
package fenlefen.compose.sessions

data class TitleActivity(
    /** Upper-case title id. */
    val titleId: String,
    /** Start of the newest run, epoch ms. */
    val lastPlayedAt: Long,
    /** Total time played over all runs, in ms. */
    val playedMs: Long,
    val runs: Int,
)
