/*
 * Serializable record of an installed driver's archive checksum, library and files, with version 1
 * by default.
 */
package fenlefen.compose.driver

import kotlinx.serialization.Serializable

@Serializable
internal data class DriverInstallation(
    val version: Int = 1,
    val archiveSha256: String,
    val library: String,
    val files: List<DriverInstalledFile>
)
