/*
 * Sorts found packages by the installed flag alone; packages with equal flags compare as tied.
 */
package fenlefen.compose.ui.content

import kotlin.comparisons.compareValues

// Orders packages that are not installed yet before installed ones.
private class InstalledComparator : Comparator<FoundPackage> {
    override fun compare(a: FoundPackage, b: FoundPackage): Int {
        return compareValues(a.installed, b.installed)
    }
}
