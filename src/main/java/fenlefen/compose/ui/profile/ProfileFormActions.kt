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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind

/**
 * Cancel and create/save actions of the profile form sheet.
 */
internal class ProfileFormActions(
    private val onDismiss: () -> Unit,
    private val initial: ProfileManagerViewModel.ProfileEntry?,
    private val onSubmit: (gamertag: String, language: Int, country: Int, avatar: Uri?) -> Unit,
    private val gamertagDelegate: MutableState<String>,
    private val languageDelegate: MutableIntState,
    private val countryDelegate: MutableIntState,
    private val valid: Boolean,
    private val avatarDelegate: MutableState<Uri?>,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C550@29653L38,550@29644L86,551@29748L82,551@29832L49,551@29739L201:ProfilesScreen.kt#5hi9ry")
        val dirty = changed
        // When the runtime reports no relevant change and is skipping, the whole row is reused and
        // neither button is rebuilt.
        if ((dirty and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-1059805255, dirty, -1, "fenlefen.compose.ui.profile.ProfileForm.<anonymous> (ProfilesScreen.kt:550)")
            XdButton(stringResource(R.string.common_cancel, composer, 0), onDismiss, null, XdButtonKind.GHOST, null, null, false, composer, 3072, 116)
            // Example: initial == null picks the create string, and any non-null entry picks the
            // save string.
            val label = stringResource(if (initial == null) R.string.col_create else R.string.common_save, composer, 0)
            // The submit callback is remembered; the avatar is read when clicked and is not a key
            composer.startReplaceGroup(1757485933)
            sourceInformation(composer, "CC(remember):ProfilesScreen.kt#9igjgp")
            // The state holders themselves are the keys, not their values, so typing in the form
            // does not rebuild the closure; only a new holder instance or a new onSubmit does.
            val invalid = composer.changed(onSubmit) or composer.changed(gamertagDelegate) or
                composer.changed(languageDelegate) or composer.changed(countryDelegate)
            var submit = composer.rememberedValue()
            // Composer.Empty marks the first composition at this slot, so the closure is built
            // then even though no key has changed.
            if (invalid || submit === Composer.Empty) {
                submit = {
                    onSubmit(gamertagDelegate.value, languageDelegate.intValue, countryDelegate.intValue, avatarDelegate.value)
                }
                composer.updateRememberedValue(submit)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = submit as () -> Unit
            composer.endReplaceGroup()
            // The submit button's enabled flag is bound to valid, so onClick cannot fire while the
            // form is invalid.
            XdButton(label, onClick, null, XdButtonKind.PRIMARY, null, null, valid, composer, 3072, 52)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
