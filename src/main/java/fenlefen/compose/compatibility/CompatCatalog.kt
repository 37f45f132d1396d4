/*
 * The compatibility catalog as its server sends it: a sequence number that grows with every
 * change, and per title id the reports people sent and the profiles recommended for it.
 */
package fenlefen.compose.compatibility

import kotlinx.serialization.Serializable

@Serializable
data class CompatCatalog(
    val format: Int = FORMAT,
    val sequence: Long,
    val titles: Map<String, CatalogTitle> = emptyMap(),
) {
    companion object {
        const val FORMAT = 1
    }
}

@Serializable
data class CatalogTitle(
    val reports: List<CompatibilityReport> = emptyList(),
    val profiles: List<LoadedProfile> = emptyList(),
)
