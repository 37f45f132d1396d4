/*
 * Maps a lazy-list index to the key of the matching PatchEntry.
 */
package fenlefen.compose.ui.patches

import fenlefen.compose.patches.PatchEntry

class PatchListKeyLambda(
    private val key: (PatchEntry) -> Any,
    private val items: List<PatchEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
