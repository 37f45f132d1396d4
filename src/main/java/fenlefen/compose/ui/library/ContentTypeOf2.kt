/*
 * This is the same index-to-content-type adapter as ContentTypeOf, but it reads each item from
 * symbols.
 */
package fenlefen.compose.ui.library

/** The content type of the item at an index of [symbols]. */
class ContentTypeOf2(
    private val contentType: (Any?) -> Any?,
    private val symbols: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(symbols[index])
}
