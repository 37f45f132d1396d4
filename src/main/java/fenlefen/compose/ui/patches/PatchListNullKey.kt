/*
 * Key function that returns null for every item it is given.
 */
package fenlefen.compose.ui.patches

object PatchListNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
