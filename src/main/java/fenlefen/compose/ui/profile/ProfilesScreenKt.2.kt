/*
 * Helpers for the profiles screen: a captioned field layout, and a builder that assembles the
 * delete-profile confirmation text from string resources into one sentence-like string.
 */
package fenlefen.compose.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.saves.ProfileContentSummary
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdText

/**
 * Stacks a small caption above caller-supplied content with a fixed 6dp gap; the modifier goes to
 * the outer column and has no default.
 */
@Composable
private fun Field(
    label: String,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(label, style = XdText.labelSm, color = Xd.colors.fg2)
        content()
    }
}

/**
 * Compose the impact summary shown in the delete-profile dialog: the profile's display name,
 * the saves it holds (game titles, file count and size in MB), an optional note that the
 * count may be incomplete, and the trash notice, joined with spaces.
 *
 * Game titles are resolved to human names via the configured [ProfilesLinks], falling back
 * to the raw title id when unknown. When the summary is truncated a sentence notes the
 * count may be incomplete.
 */
@Composable
private fun deleteSummaryText(
    entry: ProfileManagerViewModel.ProfileEntry,
    summary: ProfileContentSummary,
    links: ProfilesLinks,
): String {
    // A gamertag that is empty or only whitespace falls back to the xuid.
    val name = entry.gamertag.ifBlank { entry.xuid }
    val titleNames = summary.gameTitles.map { links.gameName(it.titleId) ?: it.titleId }
    // Divides by 1,048,576 bytes per MB, so 5,242,880 bytes gives 5.0, shown as "5.0".
    val sizeMb = summary.bytes / 1_048_576.0
    val saves = if (titleNames.isEmpty()) {
        stringResource(R.string.pf_del_no_saves)
    } else {
        // The first count selects the plural form; the repeated count, the names, the file count
        // and the size are its format arguments.
        pluralStringResource(
            R.plurals.pf_del_saves,
            titleNames.size,
            titleNames.size,
            titleNames.joinToString(", "),
            summary.files,
            "%.1f".format(sizeMb),
        )
    }
    val nameLine = stringResource(R.string.pf_del_name, name)
    // Is null unless truncated, so listOfNotNull drops it and no double space appears.
    val partial = stringResource(R.string.pf_del_partial).takeIf { summary.truncated }
    val trash = stringResource(R.string.pf_del_trash)
    return listOfNotNull(nameLine, saves, partial, trash).joinToString(" ")
}
