/*
 * Plain record of a trashed profile: its id, xuid and deletion time.
 */
package fenlefen.compose.saves

data class TrashedProfile(val id: String, val xuid: String, val deletedAt: Long)
