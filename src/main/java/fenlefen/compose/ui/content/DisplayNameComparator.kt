/*
 * Orders entries by lowercased display name, so "alpha" sorts before "Beta" although raw 'B'
 * precedes 'a'.
 */
package fenlefen.compose.ui.content

import java.util.Comparator

import kotlin.comparisons.compareValues

import fenlefen.compose.ui.content.ContentManagerViewModel.ContentEntry

class DisplayNameComparator : Comparator<ContentEntry> {
    override fun compare(a: ContentEntry, b: ContentEntry): Int =
        compareValues(a.displayName.lowercase(), b.displayName.lowercase())
}
