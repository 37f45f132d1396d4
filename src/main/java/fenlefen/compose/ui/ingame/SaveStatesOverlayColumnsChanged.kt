/*
 * Passes the new column count unchanged to the caller's callback.
 */
package fenlefen.compose.ui.ingame

internal fun saveStatesOverlayColumnsChanged(onColumnsChanged: (Int) -> Unit, next: Int) {
    onColumnsChanged(next)
}
