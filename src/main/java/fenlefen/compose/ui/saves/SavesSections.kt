/*
 * Groups the two string constants HERE and SYNC under one object.
 */
package fenlefen.compose.ui.saves

object SavesSections {
    const val HERE = "here"
    const val SYNC = "sync"
}
