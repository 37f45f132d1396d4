/*
 * Which driver fits this device's GPU: the badge label names the GPU family, and the suggestion is
 * the newest listed driver whose name mentions that family (Turnip-style drivers name "Adreno" or
 * "Turnip").
 */
package fenlefen.compose.driver

import java.util.Locale

object DriverSuggestion {

    /** A short GPU label such as "Adreno 740", or null when the name says nothing useful. */
    fun gpuBadgeLabel(gpu: String?): String? {
        val name = gpu?.trim().orEmpty()
        if (name.isEmpty()) return null
        return Regex("(Adreno|Mali|Xclipse|Immortalis)[^,()]*", RegexOption.IGNORE_CASE).find(name)?.value?.trim() ?: name
    }

    /** The newest of [drivers] meant for [gpu]'s family; null when none fits or the GPU is unknown. */
    fun suggest(drivers: List<DriverInfo>, gpu: String?): DriverInfo? {
        val family = gpu?.lowercase(Locale.ROOT) ?: return null
        val keys = when {
            "adreno" in family -> listOf("adreno", "turnip")
            "mali" in family || "immortalis" in family -> listOf("mali")
            "xclipse" in family -> listOf("xclipse")
            else -> return null
        }
        return drivers.filter { d -> keys.any { it in d.name.lowercase(Locale.ROOT) } }.maxByOrNull { it.publishedAt }
    }
}
