/*
 * Wraps another package comparator and defers to it first.
 */
package fenlefen.compose.ui.content

import kotlin.comparisons.compareValues

// Ties under the original order put the most recently modified package
// first.
private class ThenByModifiedDescending(private val orig: Comparator<FoundPackage>) :
    Comparator<FoundPackage> {
    override fun compare(a: FoundPackage, b: FoundPackage): Int {
        val byOrig = orig.compare(a, b)
        // Swapping a and b reverses compareValues, so, for example, modified 200 sorts before 100
        // when orig returns 0.
        return if (byOrig != 0) byOrig else compareValues(b.modified, a.modified)
    }
}
