/*
 * What a profile holds on disk besides its account: its saved games, one folder per title under
 * <content root>/<XUID>/<TITLEID>/. The delete sheet and the profile cards read it.
 */
package fenlefen.compose.saves

import java.io.File
import java.util.Locale
import fenlefen.compose.core.ContentPaths

data class ProfileContentSummary(
    val gameTitles: List<TitleUsage>,
    val files: Int,
    val bytes: Long,
    /** True when the scan stopped at [FILE_LIMIT], so the counts may be low. */
    val truncated: Boolean,
) {
    companion object {
        /** Files counted per profile before the scan gives up. */
        const val FILE_LIMIT = 20_000

        /** The folder of [xuid]'s own content. */
        fun contentDir(xuid: String): File = File(ContentPaths.contentRoot(), xuid.uppercase(Locale.ROOT))

        /** Scans [xuid]'s content folder; titles with no files are left out. */
        fun scan(xuid: String): ProfileContentSummary {
            var left = FILE_LIMIT
            var truncated = false
            val titles = contentDir(xuid).listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }.mapNotNull { dir ->
                var files = 0
                var bytes = 0L
                for (f in dir.walkTopDown().filter { it.isFile }) {
                    if (left == 0) { truncated = true; break }
                    left--
                    files++
                    bytes += f.length()
                }
                if (files == 0) null else TitleUsage(dir.name, files, bytes)
            }
            return ProfileContentSummary(titles, titles.sumOf { it.files }, titles.sumOf { it.bytes }, truncated)
        }
    }
}
