/*
 * Adapts an item-based key function to an index-based one by fetching the item first.
 */
package fenlefen.compose.ui.settings

/** Maps an index to the key of the item at that position. */
internal class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? =
        key.invoke(items[p1])
}
