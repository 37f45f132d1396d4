/*
 * The index of a save backup file: which title, when, whose saves, and every file with its size
 * and SHA-256, so a restore can check the backup before writing anything.
 */
package fenlefen.compose.saves

import kotlinx.serialization.Serializable

@Serializable
data class SaveManifest(
    val titleId: String,
    val createdAt: Long,
    val profiles: List<SaveProfile>,
    /** Paths are "<XUID>/saves/…" for saves and "<XUID>/profile/…" for an included profile. */
    val files: List<SaveFileRecord>,
)

/** One profile whose saves a backup holds; [gamertag] as it was when backed up. */
@Serializable
data class SaveProfile(val xuid: String, val gamertag: String? = null, val includesProfile: Boolean = false)
