/*
 * A stateless singleton function that returns null for every string.
 */
package fenlefen.compose.ui.drivers

internal object DriversScreenNullFunctionTwo : (String) -> Nothing? {
    override fun invoke(it: String): Nothing? = null
}
