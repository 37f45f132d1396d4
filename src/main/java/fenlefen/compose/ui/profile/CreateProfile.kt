/*
 * Drives profile creation for the UI by publishing Busy, running createProfileOp on the IO
 * dispatcher, publishing its result and then refreshing the profile list.
 */
package fenlefen.compose.ui.profile

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fenlefen.compose.R
import fenlefen.compose.core.Gamertag
import fenlefen.compose.ui.profile.ProfileManagerViewModel.OpState

/**
 * Validates the gamertag, creates the profile on the IO dispatcher, publishes the result and
 * refreshes the profile list.
 */
internal suspend fun ProfileManagerViewModel.createProfile(
    gamertag: String,
    avatarUri: Uri?,
    language: Int,
    country: Int,
    activate: Boolean,
) {
    // An invalid gamertag publishes Failed at once; no Busy state, creation or refresh follows.
    if (!Gamertag.isValid(gamertag)) {
        _opState.value = OpState.Failed(appContext.getString(R.string.pf_bad_gamertag))
        return
    }
    _opState.value = OpState.Busy(appContext.getString(R.string.pf_creating))
    // createProfileOp returns errors as OpState values, so this call only throws on cancellation.
    val result = withContext(Dispatchers.IO) {
        createProfileOp(avatarUri, gamertag, language, country, activate)
    }
    _opState.value = result
    // Refreshes after every result, including Failed.
    refresh()
}
