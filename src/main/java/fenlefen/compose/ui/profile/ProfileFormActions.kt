/*
 * Renders the closing row of the profile form as two buttons: a ghost cancel button that calls
 * onDismiss, and a primary button that submits. The primary label reads create when there is no
 * initial entry and save when an existing entry is being edited. Its click reads the current
 * gamertag, language, country and avatar states at the moment of the click and passes them to
 * onSubmit, so edits made after this row last composed still reach the submit. The primary button
 * is enabled only while valid is true.
 */
package fenlefen.compose.ui.profile

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind

/** Cancel and create/save actions of the profile form sheet. */
@Composable
internal fun RowScope.ProfileFormActions(
    onDismiss: () -> Unit,
    initial: ProfileManagerViewModel.ProfileEntry?,
    onSubmit: (gamertag: String, language: Int, country: Int, avatar: Uri?) -> Unit,
    gamertag: MutableState<String>,
    language: MutableIntState,
    country: MutableIntState,
    valid: Boolean,
    avatar: MutableState<Uri?>,
) {
    XdButton(stringResource(R.string.common_cancel), onDismiss, kind = XdButtonKind.GHOST)
    // initial == null picks the create string, and any non-null entry picks the save string.
    val label = stringResource(if (initial == null) R.string.col_create else R.string.common_save)
    // The state holders themselves are the keys, not their values, so typing in the form does not
    // rebuild the closure; the avatar is read when clicked.
    val submit = remember(onSubmit, gamertag, language, country) {
        { onSubmit(gamertag.value, language.intValue, country.intValue, avatar.value) }
    }
    // The submit button's enabled flag is bound to valid, so the click cannot fire while the form
    // is invalid.
    XdButton(label, submit, kind = XdButtonKind.PRIMARY, enabled = valid)
}
