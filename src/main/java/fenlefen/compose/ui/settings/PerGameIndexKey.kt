/*
 * Maps a lazy list index to the key function's result for items[index].
 */
package fenlefen.compose.ui.settings

class PerGameIndexKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
