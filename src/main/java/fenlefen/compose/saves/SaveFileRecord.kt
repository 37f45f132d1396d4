/*
 * Kotlinx-serializable, module-internal record pairing a path with its byte count and a SHA-256
 * digest string.
 */
package fenlefen.compose.saves

import kotlinx.serialization.Serializable

@Serializable
data class SaveFileRecord(
    val path: String,
    val bytes: Long,
    val sha256: String,
)
