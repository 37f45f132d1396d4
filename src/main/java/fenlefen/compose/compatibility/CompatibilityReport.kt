/*
 * One compatibility rating of a title: the status, the user's note, and the app, GPU, driver and
 * disc it was made with.
 */
package fenlefen.compose.compatibility

import kotlinx.serialization.Serializable

@Serializable
data class CompatibilityReport(
    val status: CompatStatus,
    val note: String = "",
    val appVersion: String,
    val gpuDevice: String,
    /** Label of the driver the title last ran with; null when no run was recorded. */
    val driver: String? = null,
    val mediaId: String? = null,
    val discNumber: Int = 1,
    val createdAt: Long,
)
