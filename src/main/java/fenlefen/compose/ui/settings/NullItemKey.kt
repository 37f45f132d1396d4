/*
 * A shared function object that ignores its argument and always returns null.
 */
package fenlefen.compose.ui.settings

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
