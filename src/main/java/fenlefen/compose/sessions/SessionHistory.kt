/*
 * Play history drawn from the recorded runs: per-title activity and the last game file of each
 * title.
 */
package fenlefen.compose.sessions

import java.util.Locale

/** Activity per title (upper-case id) over [runs] that reached a title, newest play first. */
fun titleActivityOf(runs: List<SessionRun>): List<TitleActivity> =
    runs.filter { it.titleId != null }
        .groupBy { it.titleId!!.uppercase(Locale.ROOT) }
        .map { (title, own) ->
            TitleActivity(
                titleId = title,
                lastPlayedAt = own.maxOf { it.startedAt },
                playedMs = own.sumOf { it.playedMs },
                runs = own.size,
            )
        }
        .sortedByDescending { it.lastPlayedAt }

/**
 * The game file each title (upper-case id) was last launched from, taken from the newest of [runs]
 * (newest first) that has a file path.
 */
fun lastGamePaths(runs: List<SessionRun>): Map<String, String> {
    val out = LinkedHashMap<String, String>()
    for (run in runs.sortedByDescending { it.startedAt }) {
        val title = run.titleId?.uppercase(Locale.ROOT) ?: continue
        val path = run.gamePath ?: continue
        out.putIfAbsent(title, path)
    }
    return out
}
