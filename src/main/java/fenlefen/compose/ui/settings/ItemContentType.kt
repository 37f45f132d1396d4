/*
 * Maps a list index to its item's content type through the given function, which may return null.
 */
package fenlefen.compose.ui.settings

internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
