/*
 * Turns a per-item content-type function into a per-index one by looking up items[index]. An index
 * out of range throws.
 */
package fenlefen.compose.ui.library

/** The content type of the item at an index of [items]. */
class ContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
