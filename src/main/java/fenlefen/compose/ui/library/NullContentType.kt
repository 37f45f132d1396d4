/*
 * Content-type function that ignores its item and always returns null.
 */
package fenlefen.compose.ui.library

/** Returns null for any item. */
object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
