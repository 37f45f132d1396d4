/*
 * Chooses what the profile list area shows from the view model's list state: a loading message, an
 * error note with a retry button, or the profiles themselves. A loaded list goes to a controller
 * layout or a touch layout, depending on the theme's controller flag. Every callback either calls
 * into the view model or writes one of the caller's MutableState holders: menu, editing or saves.
 */
package fenlefen.compose.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
    listState: State<ListState>,
    menuOf: MutableState<ProfileEntry?>,
    editing: MutableState<Editing?>,
    summaries: State<Map<String, ProfileContentSummary>>,
    savesOf: MutableState<ProfileEntry?>,
) {
    // Reading listState.value here makes this body recompose whenever the list state changes.
    when (val s = listState.value) {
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
            // The controller layout gets only two callbacks: one stores the chosen profile in
            // menuOf, and one starts creating a profile.
            if (Xd.colors.controller) {
                // These remembers take no keys because they capture only the state holders, which
                // they write when the user clicks.
                val onOpenMenu = remember {
                    { profile: ProfileEntry -> menuOf.value = profile; Unit }
                }
                val onCreate = remember { { editing.value = Editing.Create; Unit } }
                ControllerProfiles(
                    s.profiles,
                    s.slots,
                    onOpenMenu,
                    onCreate,
                )
            } else {
                // Summaries are read only in the touch branch, so a change to them recomposes this
                // body only while the touch layout is showing.
                val stats = summaries.value
                // Activate and delete go to the view model, with activation keyed by the profile's
                // xuid, while rename, saves and create only set the caller's state holders.
                val onActivate = remember(vm) {
                    { profile: ProfileEntry -> vm.setActive(profile.xuid); Unit }
                }
                val onRename = remember {
                    { profile: ProfileEntry ->
                        editing.value = Editing.Rename(profile); Unit
                    }
                }
                val onSaves = remember {
                    { profile: ProfileEntry -> savesOf.value = profile; Unit }
                }
                val onDelete = remember(vm) {
                    { profile: ProfileEntry -> vm.requestDelete(profile); Unit }
                }
                val onCreate = remember { { editing.value = Editing.Create; Unit } }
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
