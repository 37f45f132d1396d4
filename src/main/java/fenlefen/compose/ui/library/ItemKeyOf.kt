/*
 * Turns a per-item key function into a per-index one by looking up items[index]. An index out of
 * range throws from that lookup.
 */
package fenlefen.compose.ui.library

/** Keys the item at an index of [items] by [key]. */
class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
