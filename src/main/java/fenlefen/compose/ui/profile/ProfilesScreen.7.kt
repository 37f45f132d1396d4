/*
 * Builds the sheet for creating or editing a profile. Gamertag, language and country are kept as
 * saveable state, starting from the existing entry or the defaults, along with a picked avatar
 * URI; all of them go to onSave only when the save button is pressed. Gamertag.isValid runs on
 * every recomposition, and its result both disables saving and shows the rule note. The time
 * offset field works apart from that flow: it reads and writes TimeDeltas for
 * Devices.AGENT_XSTS_ID directly, so its changes never pass through onSave.
 */
package fenlefen.compose.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import fenlefen.compose.R
import fenlefen.compose.core.Gamertag
import fenlefen.compose.ui.design.NoteTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput

// Defaults for a new profile. Used when creating.
private val DEFAULT_LANGUAGE = 2057
private val DEFAULT_COUNTRY = 124

/**
 * Create / edit sheet. Uses the shared [XdSheet] primitive: avatar picker, gamertag
 * field, locale/time fields and a closing form note.
 */
@Composable
private fun ProfileForm(
    existing: ProfileManagerViewModel.ProfileEntry?,
    onDismiss: () -> Unit,
    onSave: (gamertag: String?, language: Int?, country: Int?, avatarUri: Uri?) -> Unit,
) {
    val s = Xd.colors
    val ctx = LocalContext.current
    // Field state survives configuration changes (rotation); the initial values come
    // from `existing` or the defaults.
    var gamertag by rememberSaveable { mutableStateOf(existing?.gamertag ?: "") }
    // Null fields on an existing entry fall back to the same defaults a new profile gets.
    var language by rememberSaveable { mutableIntStateOf(existing?.language ?: DEFAULT_LANGUAGE) }
    var country  by rememberSaveable { mutableIntStateOf(existing?.country  ?: DEFAULT_COUNTRY) }
    // Avatar image picked from the gallery.
    var avatarUri by remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick delivers null, so the earlier choice (or none) is kept rather than cleared.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
        if (it != null) avatarUri = it
    }
    // Recomputed from the current text on every recomposition, so the save button and the error
    // note always follow the latest edit.
    val gtValid = Gamertag.isValid(gamertag)

    // The title depends on whether existing is null. Saving trims the gamertag and sends null when
    // nothing is left: '  Ace ' becomes 'Ace', and an empty field becomes null. Language and
    // country are always sent, and avatarUri is null unless an image was picked.
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(if (existing == null) R.string.pf_create else R.string.pf_edit_title),
        footer = { XdButton(stringResource(R.string.pf_save), onClick = {
            val g = gamertag.trim()
            onSave(g.ifEmpty { null }, language, country, avatarUri)
        }, disabled = !gtValid) },
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A newly picked image wins. Otherwise an edit shows the stored avatar under the typed
            // gamertag, falling back to the stored gamertag while the field is blank, and a new
            // profile shows a placeholder.
            avatarUri?.let {
                AsyncImage(model = it, contentDescription = stringResource(R.string.pf_avatar),
                    modifier = Modifier.size(64.dp).clip(CircleShape), contentScale = ContentScale.Crop)
            } ?: if (existing != null)
                // edit: show the stored profile avatar
                ProfileAvatar(existing.xuid, gamertag.ifBlank { existing.gamertag }, existing.hasAvatar, size = 64.dp)
            else
                // create: placeholder icon
                Box(Modifier.size(64.dp).clip(CircleShape).background(s.s3), contentAlignment = Alignment.Center) {
                    Icon(XdIcons.user, null, Modifier.size(30.dp), tint = s.fg2)
                }
            // Opens the system photo picker limited to images; the result lands in avatarUri
            // through the launcher above.
            XdButton(stringResource(R.string.pf_pick_avatar), onClick = {
                pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }, kind = XdButtonKind.GHOST, size = XdButtonSize.SM, icon = XdIcons.image)
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.pf_gamertag), color = s.fg2, style = XdText.labelSm)
            // An edit that would make the text longer than 15 characters is dropped whole, so
            // pasting 20 characters leaves the old text unchanged rather than truncating it.
            XdTextInput(
                value = gamertag,
                onValueChange = { if (it.length <= 15) gamertag = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "XenPlayer",
                false,
                maxWidth = 640.dp,
            )
            // The note is hidden while the field is empty, so an untouched create form shows no
            // error even if saving is disabled.
            if (gamertag.isNotEmpty() && !gtValid)
                XdNote(stringResource(R.string.pf_gamertag_rule), tone = NoteTone.ERROR, noteIcon = XdIcons.warn)
        }
        // Locale / time fields. Wide sheets (>= 560dp) keep all three side by side;
        // narrow ones put the two pickers in a row and the time field below.
        BoxWithConstraints {
            val wide = maxWidth >= 560.dp
            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    LocalePicker(PROFILE_LOCALES, language, { language = it },
                        stringResource(R.string.pf_language), Modifier.weight(1f))
                    LocalePicker(PROFILE_COUNTRIES, country, { country = it },
                        stringResource(R.string.pf_country), Modifier.weight(1f))
                    // A stored TimeDeltas.DISABLED is passed to TimeField as null. Edits are
                    // written at once through TimeDeltas.write rather than through onSave, so
                    // pressing Save or dismissing the sheet has no effect on them.
                    TimeField(TimeDeltas.read(ctx, Devices.AGENT_XSTS_ID).takeIf { it != TimeDeltas.DISABLED },
                        { TimeDeltas.write(ctx, Devices.AGENT_XSTS_ID, it) }, Modifier.weight(1f))
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Bottom) {
                    LocalePicker(PROFILE_LOCALES, language, { language = it },
                        stringResource(R.string.pf_language), Modifier.weight(1f))
                    LocalePicker(PROFILE_COUNTRIES, country, { country = it },
                        stringResource(R.string.pf_country), Modifier.weight(1f))
                }
                // Same read and write as the wide layout, here placed below the pickers at full
                // width.
                TimeField(TimeDeltas.read(ctx, Devices.AGENT_XSTS_ID).takeIf { it != TimeDeltas.DISABLED },
                    { TimeDeltas.write(ctx, Devices.AGENT_XSTS_ID, it) }, Modifier.fillMaxWidth())
            }
        }
        XdNote(stringResource(R.string.xd_pf_form_note))
    }
}
