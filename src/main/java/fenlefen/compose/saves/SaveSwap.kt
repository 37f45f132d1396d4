/*
 * Serializable pair recording a swap's scope and whether an original existed.
 */
package fenlefen.compose.saves

import kotlinx.serialization.Serializable

@Serializable
data class SaveSwap(val scope: String, val hadOriginal: Boolean)
