/*
 * Turns a profile entry into the short texts a profile list shows and draws its round avatar. The
 * texts cover active or borrowed status, language and region labels, and a saves summary. The two
 * callbacks share the editor's MutableState<Editing>: each sets it to None before handing the
 * entered tag, language, country and image Uri to the view model, so the editor closes before the
 * model work is requested.
 */
package fenlefen.compose.ui.profile

import android.net.Uri
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import fenlefen.compose.R
import fenlefen.compose.core.ProfilePaths
import fenlefen.compose.data.ProfileSlots
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.settings.Setting
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.settings.optionText

/** Language choices, matched against a profile's numeric language id. */
private val LANGUAGE: Setting.ListChoice? = listChoice("Console|user_language")

/** Region choices, matched against a profile's numeric country id. */
private val COUNTRY: Setting.ListChoice? = listChoice("Console|user_country")

/** Closes the editor, then creates the new profile. */
private fun createProfileCallback(
    model: ProfileManagerViewModel,
    state: MutableState<Editing>,
    tag: String,
    language: Int,
    country: Int,
    uri: Uri?,
) {
    // Resetting the state first dismisses the editor before the create request is made.
    state.value = Editing.None
    model.create(tag, language, country, uri)
}

/** Closes the editor, then renames the profile being edited. */
private fun renameProfileCallback(
    model: ProfileManagerViewModel,
    editing: Editing,
    state: MutableState<Editing>,
    tag: String,
    language: Int,
    country: Int,
    uri: Uri?,
) {
    state.value = Editing.None
    // Only valid while the state being edited is a Rename, because the cast throws
    // ClassCastException for any other Editing value.
    model.rename((editing as Editing.Rename).entry.xuid, tag, language, country, uri)
}


/**
 * The active label wins. Otherwise ProfileSlots is asked whether another player in otherInUse is
 * using this xuid, giving a "signs in as" line naming them. The result is null when neither
 * applies.
 */
@Composable
fun statusText(profile: ProfileManagerViewModel.ProfileEntry, otherInUse: List<String>): String? =
    when {
        profile.isActive -> stringResource(R.string.pf_active_p1)
        else -> ProfileSlots.otherPlayerOf(otherInUse, profile.xuid)?.let { player ->
            stringResource(R.string.pf_signs_in_as_p, player)
        }
    }

@Composable
fun languageText(profile: ProfileManagerViewModel.ProfileEntry): String {
    val context = LocalContext.current
    // Option values are strings, so only those that parse as the stored numeric id can match. A
    // missing setting or no match leaves that part null.
    val language = LANGUAGE
        ?.let { setting ->
            setting.options.firstOrNull { it.value.toIntOrNull() == profile.language }
                ?.let { option -> optionText(context, setting, option.value, option.label) }
        }
    val country = COUNTRY
        ?.let { setting ->
            setting.options.firstOrNull { it.value.toIntOrNull() == profile.country }
                ?.let { option -> optionText(context, setting, option.value, option.label) }
        }
    // Labels A and B give "A · B", a single label stands alone, and no labels give an em dash.
    return listOfNotNull(language, country).joinToString(" \u00b7 ").ifEmpty { "\u2014" }
}

/**
 * Local-save summary for this profile: how many games have saved data on disk and
 * the total size (e.g. "3 games · 35.0 MB").
 */
@Composable
fun savesText(managed: ProfileContentSummary?): String {
    val context = LocalContext.current
    // A null summary counts as zero games and shows the no-saves text.
    val titles = managed?.gameTitles.orEmpty()
    if (titles.isEmpty()) return stringResource(R.string.xd_pf_no_saves)
    val games = pluralStringResource(R.plurals.xd_pf_games, titles.size, titles.size)
    // The per-title byte counts are summed, then shortened by the platform formatter.
    val bytes = titles.sumOf { it.bytes }
    return "$games \u00b7 ${Formatter.formatShortFileSize(context, bytes)}"
}

@Composable
fun ProfileAvatar(
    xuid: String,
    gamertag: String,
    hasTile: Boolean,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // A saved tile is loaded from its path and cropped to a circle. Without one, a coloured
    // initial is drawn instead.
    if (hasTile) {
        AsyncImage(
            model = ProfilePaths.tile64Path(xuid),
            contentDescription = null,
            modifier = modifier
                .size(size)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // Fallback: a colour picked from the xuid with the gamertag's initial.
        val hues = listOf(
            Color(0xFF2E6B3A), Color(0xFF6B3F9E), Color(0xFF9A5A16),
            Color(0xFF1C7C86), Color(0xFF8A2F3C), Color(0xFF3F5BA8),
        )
        // floorMod keeps the index within 0 to 5 even for negative hash codes; for example, a hash
        // of -1 picks index 5. The same xuid always gets the same colour.
        val color = hues[Math.floorMod(xuid.hashCode(), hues.size)]
        Box(
            modifier = modifier
                .size(size)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center,
        ) {
            // An empty gamertag shows "?". The font is 42% of the avatar size, so a 40 dp avatar
            // gets 16.8 sp.
            Text(
                text = gamertag.firstOrNull()?.toString()?.uppercase() ?: "?",
                color = Color.White,
                style = XdText.h2.copy(fontSize = (size.value * 0.42f).sp),
            )
        }
    }
}
