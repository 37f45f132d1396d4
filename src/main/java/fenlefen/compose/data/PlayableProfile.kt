/*
 * Pairs an xuid with its gamertag.
 */
package fenlefen.compose.data

data class PlayableProfile(val xuid: String, val gamertag: String)
