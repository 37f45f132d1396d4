/*
 * Adapts an item-based content-type function to index lookup; an index outside the list throws
 * from the list access.
 */
package fenlefen.compose.ui.settings

/** Maps an index to the content type of the item at that position. */
internal class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? =
        contentType.invoke(items[p1])
}
