package fenlefen.compose.data

/**
 * The ordered list of configured library/content roots, plus the pure logic that turns user
 * intent (add/remove/replace/first) into what to scan.
 *
 * A root nested under another readable root is not scanned on its own, because the outer root's
 * walk already reaches it.
 */
object LibraryRoots {

    /** Serializes [roots] to a single persisted string, one path per line. */
    fun encode(roots: List<String>): String = roots.joinToString("\n")

    /**
     * Parses a persisted roots string, falling back to the single-root [legacySingle] value when
     * nothing is stored yet.
     */
    fun decode(stored: String?, legacySingle: String?): List<String> {
        val list = stored?.split('\n')?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: legacySingle?.trim()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }
            ?: emptyList()
        return list.distinct()
    }

    /** Adds [path] unless it is blank or already present. */
    fun add(roots: List<String>, path: String): List<String> =
        if (path.isBlank()) roots else if (path in roots) roots else roots + path

    /** Removes [path]. */
    fun remove(roots: List<String>, path: String): List<String> = roots - path

    /** Replaces [oldPath] with [newPath] in place (position preserved). */
    fun replace(roots: List<String>, oldPath: String, newPath: String): List<String> {
        if (newPath.isBlank() || oldPath !in roots || oldPath == newPath) return roots
        return roots.map { if (it == oldPath) newPath else it }.distinct()
    }

    /** Moves [path] to the front, making it the primary root. */
    fun first(roots: List<String>, path: String): List<String> =
        if (path !in roots) roots else listOf(path) + (roots - path)

    /**
     * The result of diffing the configured roots against what should be walked.
     *
     * @property scan every readable root not nested under (or equal to an earlier) readable root,
     *   in the configured order.
     * @property covered readable roots left out of [scan] because another readable root already
     *   contains them, or an earlier root resolves to the same location.
     * @property unavailable configured roots that can't be resolved or aren't readable right now.
     */
    data class Plan(val scan: List<String>, val covered: List<String>, val unavailable: List<String>)

    /**
     * Diffs [roots] to prepare a rescan.
     *
     * [canonical] maps a root to a normalized path and returns null when the location can't be
     * resolved. [readable] reports whether a root can be walked right now. A root failing either
     * check is reported as unavailable rather than dropped.
     */
    fun plan(
        roots: List<String>,
        canonical: (String) -> String?,
        readable: (String) -> Boolean,
    ): Plan {
        val unavailable = ArrayList<String>()
        val paths = ArrayList<Pair<String, String>>()
        for (r in roots) {
            val n = canonical(r)?.trimEnd('/')
            if (n == null || !readable(r)) unavailable.add(r) else paths.add(r to n)
        }
        val covered = paths.filter { (src, pn) ->
            paths.any { (other, pc) ->
                other != src && (pn.startsWith("$pc/") || (pn == pc && paths.indexOfFirst { it.first == other } < paths.indexOfFirst { it.first == src }))
            }
        }.map { it.first }
        return Plan(scan = paths.map { it.first } - covered, covered = covered, unavailable = unavailable)
    }

}
