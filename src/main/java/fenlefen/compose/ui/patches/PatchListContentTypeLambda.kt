/*
 * Maps a lazy-list index to the content type of the entry at that index.
 */
package fenlefen.compose.ui.patches

import fenlefen.compose.patches.PatchEntry

class PatchListContentTypeLambda(
    private val contentType: (PatchEntry) -> Any?,
    private val items: List<PatchEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
