/*
 * Maps a list index to the content type computed for items[index] instead.
 */
package fenlefen.compose.ui.library

class SearchSheetItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
