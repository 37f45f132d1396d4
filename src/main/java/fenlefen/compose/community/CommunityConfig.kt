/*
 * One settings config another player shared for a title: who it was made on (device), how far the
 * game got with it (result), the options it sets, and how the community voted on it. myVote and
 * yours are the server's view for this install.
 */
package fenlefen.compose.community

import fenlefen.compose.compatibility.CompatStatus
import kotlinx.serialization.Serializable

@Serializable
data class CommunityConfig(
    val id: String,
    val titleId: String,
    val name: String,
    val note: String = "",
    val result: CompatStatus? = null,
    val device: Device = Device(),
    val appVersion: String = "",
    /** Setting key ("Section|name") to its raw value. */
    val settings: Map<String, String> = emptyMap(),
    val votesUp: Int = 0,
    val votesDown: Int = 0,
    /** This install's vote: -1, 0 or 1. */
    val myVote: Int = 0,
    /** Shared from this install, so it may be deleted. */
    val yours: Boolean = false,
    val createdAt: Long = 0,
) {
    /** The phone a config was made on. [family] is the GPU family, e.g. "Adreno 7". */
    @Serializable
    data class Device(
        val model: String = "",
        val soc: String = "",
        val gpu: String = "",
        val family: String = "",
    )

    /** How close the config's device is to this one, closest first (`comm_match_*`). */
    enum class Match { MODEL, SOC, GPU, FAMILY, OTHER }

    fun match(local: Device): Match {
        fun same(a: String, b: String) = a.isNotBlank() && a.equals(b, ignoreCase = true)
        return when {
            same(device.model, local.model) -> Match.MODEL
            same(device.soc, local.soc) -> Match.SOC
            same(device.gpu, local.gpu) -> Match.GPU
            same(device.family, local.family) -> Match.FAMILY
            else -> Match.OTHER
        }
    }
}
