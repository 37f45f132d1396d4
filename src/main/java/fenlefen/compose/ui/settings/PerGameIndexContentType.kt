/*
 * Maps a lazy list index to the content type of items[index].
 */
package fenlefen.compose.ui.settings

class PerGameIndexContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
