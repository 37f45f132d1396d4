/*
 * Plain record of a trashed profile: its id, xuid, deletion time and gamertag (null when unknown).
 */
package fenlefen.compose.saves

data class TrashedProfile(val id: String, val xuid: String, val deletedAt: Long, val gamertag: String? = null)
