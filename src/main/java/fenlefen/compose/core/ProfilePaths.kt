/*
 * Where profiles live: one folder per XUID under <content root>/profiles, holding the account
 * file and the gamer picture tiles.
 */
package fenlefen.compose.core

import java.io.File
import java.util.Locale

object ProfilePaths {
    fun profilesRoot(): File = File(ContentPaths.contentRoot(), "profiles")

    fun profileDir(xuid: String): File = File(profilesRoot(), xuid.uppercase(Locale.ROOT))

    /** The 64×64 gamer picture of [xuid]. */
    fun tile64Path(xuid: String): File = File(profileDir(xuid), "tile_64.png")
}
