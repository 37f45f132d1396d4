/*
 * Creates a profile through the loaded emulator and turns every outcome into an OpState rather
 * than letting errors escape. Decoding the avatar, loading the runtime and creating the profile
 * happen in that order, and the creation, avatar write and activation all run while one storage
 * lease is held. Once the profile exists, later avatar errors are only reported and do not undo
 * it. Cancellation is the one exception that is rethrown.
 */
package fenlefen.compose.ui.profile

import android.net.Uri
import java.util.concurrent.CancellationException
import fenlefen.compose.Emulator
import fenlefen.compose.R
import fenlefen.compose.archive.ContentLease
import fenlefen.compose.core.ContentPaths
import fenlefen.compose.core.EmulatorRuntime
import fenlefen.compose.core.StorageAccess
import fenlefen.compose.ui.profile.ProfileManagerViewModel.OpState

/**
 * Creates the emulator profile, writes the optional avatar and, if asked, makes the new profile
 * active. The profile work runs inside one [ContentLease].
 */
internal suspend fun ProfileManagerViewModel.createProfileOp(
    avatarUri: Uri?,
    gamertag: String,
    language: Int,
    country: Int,
    activate: Boolean,
): OpState = try {
    // Decoding runs before any lease or profile creation, so an undecodable image fails the whole
    // call and no profile is made.
    val avatar = avatarUri?.let { decodeAvatar(it) }
    EmulatorRuntime.ensureLoaded()
    // A missing emulator after loading returns Failed before the lease is acquired.
    val emulator: Emulator = EmulatorRuntime.emulator
        ?: return OpState.Failed(appContext.getString(R.string.pf_no_emulator))
    StorageAccess.acquire().use { lease: ContentLease ->
        val xuidHex = emulator.create_profile(
            ContentPaths.contentRoot().absolutePath,
            gamertag,
            language,
            country,
        ) ?: return@use OpState.Failed(appContext.getString(R.string.pf_create_failed_short))

        // An avatar failure does not undo the created profile; it is only reported.
        val avatarError = avatar?.let { tiles ->
            runCatching { writeAvatar(xuidHex, tiles) }.exceptionOrNull()
        }
        if (activate) {
            // The XUID is stored uppercase; deleteProfileOp compares it ignoring case. Activation
            // happens even when the avatar write failed.
            writeActiveXuid(xuidHex.uppercase())
        }
        if (avatarError != null) {
            OpState.Done(appContext.getString(R.string.pf_created_no_avatar, gamertag, avatarError.message))
        } else {
            OpState.Done(appContext.getString(R.string.pf_created, gamertag))
        }
    }
} catch (c: CancellationException) {
    // Rethrown so coroutine cancellation is not reported as a failed creation.
    throw c
} catch (e: Exception) {
    OpState.Failed(reason(appContext.getString(R.string.pf_create_failed), e))
}
