/*
 * Serializable keymap state: an initialized flag, int-to-int bindings and optional vibrate.
 */
package fenlefen.compose.data

import kotlinx.serialization.Serializable

@Serializable
data class KeymapDto(
    val initialized: Boolean = false,
    val bindings: Map<Int, Int> = emptyMap(),
    val vibrate: Boolean? = null
)
