/*
 * Serializable compatibility record for one title, holding its reports and exposing the first one
 * as latest.
 */
package fenlefen.compose.compatibility

import kotlinx.serialization.Serializable

@Serializable
data class TitleCompatibility(
    val version: Int = 1,
    val titleId: String,
    val reports: List<CompatibilityReport> = emptyList(),
) {
    /**
     * Returns the first element of reports, so list order decides it; null when reports is empty.
     */
    val latest: CompatibilityReport? get() = reports.firstOrNull()
}
