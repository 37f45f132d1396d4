/*
 * The device and app a run report was made on.
 */
package fenlefen.compose.sessions

import kotlinx.serialization.Serializable

@Serializable
data class ReportDevice(
    val appVersion: String,
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdk: Int,
    val abis: List<String>,
)
