/*
 * Turns an item key function into an index-based one by reading items[index] first.
 */
package fenlefen.compose.ui.settings

internal class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
