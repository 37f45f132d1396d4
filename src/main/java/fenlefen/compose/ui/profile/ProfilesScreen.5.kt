/*
 * Renders the profile picker screen pieces: a horizontal row of controller profiles ending in a
 * "create" entry, a dashed-free outlined card for making a new profile, and a generic selectable
 * tile. Each piece shares the same modifier order: focus ring first, then clip to a rounded shape,
 * then drawing and click handling, then inner padding. Because clip comes before background,
 * border and clickable, fills and the press ripple stay inside the rounded corners, while the
 * focus ring sits outside the clip.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.focusRing

/**
 * Outlined card that only sets a minimum height of 170dp, so it can grow to match taller
 * neighbours; the icon has no content description because the label text below already names the
 * action.
 */
@Composable
private fun NewProfileCard(onClick: () -> Unit, modifier: Modifier) {
    val colors = Xd.colors
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = modifier
            .heightIn(min = 170.dp)
            .focusRing(shape)
            .clip(shape)
            // Solid outline separating the card from the background.
            .border(1.5.dp, colors.line2, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(XdIcons.plus, contentDescription = null, modifier = Modifier.size(30.dp), tint = colors.fg2)
        Text(stringResource(R.string.pf_create), color = colors.fg2, style = XdText.label)
    }
}

/**
 * Lays out the profiles row with a note underneath; the lists are passed through unchanged to the
 * row items.
 */
@Composable
internal fun ControllerProfiles(
    profiles: List<ProfileManagerViewModel.ProfileEntry>,
    names: List<String>,
    onProfileClick: (ProfileManagerViewModel.ProfileEntry) -> Unit,
    onNewProfile: () -> Unit,
) {
    val colors = Xd.colors
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // One row item per profile index, so three profiles give four items in total once the
            // create entry is added.
            items(profiles.size) { index ->
                profileItem(index, profiles, onProfileClick, colors, names)
            }
            // The "Create profile" placeholder is rendered as the final item of the row.
            item { newProfileItem(onNewProfile, colors) }
        }
        Text(stringResource(R.string.xd_pf_c_note), color = colors.fg3, style = XdText.note)
    }
}

/**
 * Fixed 160dp-wide tile whose content is supplied by the caller; padding is applied after
 * clickable, so the whole padded area responds to taps.
 */
@Composable
internal fun BigTile(onClick: () -> Unit, selected: Boolean, content: @Composable () -> Unit) {
    val colors = Xd.colors
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier = Modifier
            .width(160.dp)
            .focusRing(shape)
            .clip(shape)
            .background(if (selected) colors.acc.copy(alpha = 0.12f) else colors.s1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
