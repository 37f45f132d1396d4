/*
 * Orders profile entries by gamertag while ignoring case, by comparing lowercased copies of the
 * two gamertags.
 */
package fenlefen.compose.ui.profile

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ProfileEntryGamertagComparator : Comparator<ProfileManagerViewModel.ProfileEntry> {
    /**
     * Gamertags that differ only in case compare equal.
     */
    override fun compare(
        l: ProfileManagerViewModel.ProfileEntry,
        r: ProfileManagerViewModel.ProfileEntry,
    ) = compareValues(
        l.gamertag.lowercase(),
        r.gamertag.lowercase(),
    )
}
