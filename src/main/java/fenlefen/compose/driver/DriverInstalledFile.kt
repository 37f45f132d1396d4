/*
 * Holds an installed driver file's name, sha256 value and size.
 */
package fenlefen.compose.driver

import kotlinx.serialization.Serializable

/**
 * Serialized field keys come from these property names.
 */
@Serializable
data class DriverInstalledFile(
    val name: String,
    val sha256: String,
    val size: Long,
)
