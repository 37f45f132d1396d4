/*
 * Pushes a profile state's current value into a writable gamertag state.
 */
package fenlefen.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Copies the profile's gamertag into the gamertag state. */
internal class GamertagSync(
    private val profile: State<String>,
    private val gamertag: MutableState<String>,
) {
    suspend operator fun invoke() {
        // Later profile changes reach gamertag only through another call.
        gamertag.value = profile.value
    }
}
