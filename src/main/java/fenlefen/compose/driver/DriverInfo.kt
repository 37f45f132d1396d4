/*
 * Describes a downloadable driver: name, version and URL, plus optional checksum, source and
 * publication fields.
 */
package fenlefen.compose.driver

data class DriverInfo(
    val name: String,
    val version: String,
    val url: String,
    val sha256: String = "",
    val source: String = "",
    val publishedAt: String = ""
)
