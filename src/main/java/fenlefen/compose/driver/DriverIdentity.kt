/*
 * The Vulkan driver a session actually ran: the library the core loaded ("" for the system
 * driver), the GPU, and the driver properties the core reported. Stored inside each session run.
 */
package fenlefen.compose.driver

import kotlinx.serialization.Serializable

@Serializable
data class DriverIdentity(
    val label: String,
    val gpu: String = "",
    val driverName: String = "",
    val driverInfo: String = "",
    val library: String = "",
) {
    companion object {
        enum class Effective { NOT_RUN_YET, CUSTOM_DID_NOT_LOAD, OTHER_LIBRARY, CUSTOM_THEN, RAN }

        /**
         * Compares the configured library [current] ("" = system driver), chosen at [selectedAt], with
         * what the last run ([ran], started at [startedAt]) loaded. Null when there is nothing to say.
         */
        fun effective(current: String, ran: DriverIdentity?, startedAt: Long?, selectedAt: Long?): Effective? = when {
            selectedAt != null && (startedAt == null || selectedAt > startedAt) -> Effective.NOT_RUN_YET
            ran == null -> null
            current.isNotEmpty() && ran.library.isEmpty() -> Effective.CUSTOM_DID_NOT_LOAD
            current.isNotEmpty() && ran.library != current -> Effective.OTHER_LIBRARY
            current.isEmpty() && ran.library.isNotEmpty() -> Effective.CUSTOM_THEN
            else -> Effective.RAN
        }
    }
}
