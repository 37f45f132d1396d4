/*
 * Sorting with this comparator puts earlier-started runs before later ones.
 */
package fenlefen.compose.ui.benchmark

/** Orders benchmark candidates by the start time of their run. */
class StartedAtComparator : Comparator<BenchCandidate> {
    override fun compare(a: BenchCandidate, b: BenchCandidate): Int =
        compareValues(a.run.startedAt, b.run.startedAt)
}
