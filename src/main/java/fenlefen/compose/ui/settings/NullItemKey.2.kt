/*
 * A one-argument function object, usable wherever an item key selector is expected.
 */
package fenlefen.compose.ui.settings

/** Returns null for every item. */
internal class NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?) = null
}
