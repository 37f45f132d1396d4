/*
 * Maps a list index to the key of items[index], throwing when out of range.
 */
package fenlefen.compose.ui.library

class SearchSheetItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
