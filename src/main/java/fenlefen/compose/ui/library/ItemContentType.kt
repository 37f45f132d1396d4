/*
 * Turns a per-item content-type function into an index-based one; results may be null.
 */
package fenlefen.compose.ui.library

private fun itemContentType(items: List<Any?>, contentType: (Any?) -> Any?): (Int) -> Any? = { i -> contentType(items[i]) }
