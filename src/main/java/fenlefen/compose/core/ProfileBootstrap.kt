/*
 * Makes sure at least one profile exists, so a game always has someone signed in: when the
 * profiles folder holds none, the core creates "Player1".
 */
package fenlefen.compose.core

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ProfileBootstrap {
    private const val DEFAULT_GAMERTAG = "Player1"
    /** English. */
    private const val DEFAULT_LANGUAGE = 1
    /** United States. */
    private const val DEFAULT_COUNTRY = 103

    /** Returns the XUID of the profile created, or null when one existed or creation failed. */
    suspend fun ensureDefaultProfile(context: Context): String? = withContext(Dispatchers.IO) {
        EmulatorRuntime.ensureLoaded()
        val emulator = EmulatorRuntime.emulator ?: return@withContext null
        StorageAccess.acquire().use {
            val existing = ProfilePaths.profilesRoot().listFiles { f -> f.isDirectory }.orEmpty()
            if (existing.isNotEmpty()) return@use null
            emulator.setup_context(context.applicationContext)
            emulator.create_profile(
                ContentPaths.contentRoot().absolutePath,
                DEFAULT_GAMERTAG,
                DEFAULT_LANGUAGE,
                DEFAULT_COUNTRY,
            )
        }
    }
}
