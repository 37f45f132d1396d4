/*
 * Chooses what the profile list area shows from the view model's list state: a loading message, an
 * error note with a retry button, or the profiles themselves. A loaded list goes to a controller
 * layout or a touch layout, depending on the theme's controller flag. Every callback either calls
 * into the view model or goes to one of the caller's setters: profile sheet, editing or saves.
 */
package fenlefen.compose.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.profile.ProfileManagerViewModel.ListState
import fenlefen.compose.ui.profile.ProfileManagerViewModel.ProfileEntry

@Composable
internal fun ProfilesListBody(
    vm: ProfileManagerViewModel,
    state: ListState,
    sheetEntry: (ProfileEntry?) -> Unit,
    editing: (Editing) -> Unit,
    summaries: Map<String, ProfileContentSummary>,
    savesOf: (ProfileEntry?) -> Unit,
) {
    when (val s = state) {
        ListState.Loading -> XdEmpty(stringResource(R.string.xd_game_loading))

        is ListState.Error -> {
            XdNote(s.message, tone = NoteTone.ERROR)
            val retryText = stringResource(R.string.common_retry)
            // Retry asks the view model to load again, and the lambda is remembered per view model
            // so the button gets a stable callback.
            val onRetry = remember(vm) { { vm.refresh() } }
            XdButton(retryText, onRetry, kind = XdButtonKind.PRIMARY)
        }

        is ListState.Loaded -> {
            // The controller layout gets only two callbacks: one opens the chosen profile's sheet,
            // and one starts creating a profile.
            if (Xd.colors.controller) {
                // These remembers take no keys because they capture only the caller's setters,
                // which they call when the user clicks.
                val onOpenMenu = remember {
                    { profile: ProfileEntry -> sheetEntry(profile) }
                }
                val onCreate = remember { { editing(Editing.Create) } }
                ControllerProfiles(
                    s.profiles,
                    s.slots,
                    onOpenMenu,
                    onCreate,
                )
            } else {
                val stats = summaries
                // Activate and delete go to the view model, with activation keyed by the profile's
                // xuid, while rename, saves and create only set the caller's state holders.
                val onActivate = remember(vm) {
                    { profile: ProfileEntry -> vm.setActive(profile.xuid); Unit }
                }
                val onRename = remember {
                    { profile: ProfileEntry ->
                        editing(Editing.Rename(profile))
                    }
                }
                val onSaves = remember {
                    { profile: ProfileEntry -> savesOf(profile) }
                }
                val onDelete = remember(vm) {
                    { profile: ProfileEntry -> vm.requestDelete(profile); Unit }
                }
                val onCreate = remember { { editing(Editing.Create) } }
                TouchProfiles(
                    s.profiles,
                    s.slots,
                    stats,
                    onActivate,
                    onRename,
                    onSaves,
                    onDelete,
                    onCreate,
                )
            }
        }
    }
}
