/*
 * Turns a per-item key function into an index-based one via items[i].
 */
package fenlefen.compose.ui.library

private fun itemKey(items: List<Any?>, key: (Any?) -> Any): (Int) -> Any = { i -> key(items[i]) }
