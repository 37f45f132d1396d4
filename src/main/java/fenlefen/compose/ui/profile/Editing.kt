/*
 * Which profile form is open on the profiles screen: none, the create form, or the edit form of
 * one profile.
 */
package fenlefen.compose.ui.profile

sealed interface Editing {
    object None : Editing
    object Create : Editing
    data class Rename(val entry: ProfileManagerViewModel.ProfileEntry) : Editing
}
