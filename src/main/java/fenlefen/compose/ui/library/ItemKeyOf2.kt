/*
 * This is the same index-to-key adapter as ItemKeyOf, but it reads each item from symbols.
 */
package fenlefen.compose.ui.library

/** Keys the item at an index of [symbols] by [key]. */
class ItemKeyOf2(
    private val key: (Any?) -> Any?,
    private val symbols: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(symbols[index])
}
