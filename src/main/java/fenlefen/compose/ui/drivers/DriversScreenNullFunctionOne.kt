/*
 * A single shared (String) -> Nothing? instance that never returns a value.
 */
package fenlefen.compose.ui.drivers

// Singleton lambda that maps any name to null.
internal object DriversScreenNullFunctionOne : (String) -> Nothing? {
    override fun invoke(it: String): Nothing? = null
}
