/*
 * Key function that ignores its argument and always returns null.
 */
package fenlefen.compose.ui.library

private val NullKey = { _: Any? -> null }
