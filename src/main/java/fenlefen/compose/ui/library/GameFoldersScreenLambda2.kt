/*
 * Renders the game folders screen from values captured at construction, so every redraw reflects
 * only what the caller passed in: folder paths, unavailable paths, per-folder counts, the scanning
 * flag and the callbacks. The layout is a summary row with a rescan button, then either an empty
 * state with an add button or a framed folder list. After that comes an optional card for creating
 * the standard folder, and a closing note. Row actions do not change state here; change and remove
 * are wrapped in confirmation dialogs before their callbacks run, while making an install folder
 * calls its callback directly.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdMono
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdRadius
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.xdCardFrame

/** Body of the game folders screen: summary with rescan, folder list, standard folder card and note. */
internal class GameFoldersScreenLambda2(
    private val folders: List<String>,
    private val onCreateStandard: (() -> Unit)?,
    private val standardGames: String?,
    private val games: List<Game>,
    private val colors: XdColors,
    private val scanning: Boolean,
    private val onRescan: () -> Unit,
    private val onAdd: () -> Unit,
    private val unavailable: List<String>,
    private val counts: Map<String, Int>,
    private val onChange: (String) -> Unit,
    private val onRemove: (String) -> Unit,
    private val onMakeInstallFolder: (String) -> Unit,
) {
    /**
     * Declared as a ColumnScope extension, so callers must invoke it from inside a Column's
     * content; it emits one inner Column whose sections are spaced 12dp apart.
     */
    @Composable
  fun ColumnScope.Content() {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // summary + rescan
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The formatted summary has its first character uppercased, so a template that
                // begins with a lowercase word still starts with a capital; a leading digit is
                // left unchanged.
                Text(
                    stringResource(R.string.xd_fd_summary, gamesText(games.size),
                pluralStringResource(R.plurals.xd_fd_folders, folders.size, folders.size))
                .replaceFirstChar { it.uppercase() },
                    color = colors.fg3, style = XdText.note, modifier = Modifier.weight(1f)
                )
                // While scanning is true the label switches to the scanning text and the button is
                // disabled, so this button cannot start a second rescan until the flag clears.
                XdButton(
                    stringResource(if (scanning) R.string.xd_fd_scanning else R.string.xd_cm_look_again),
                    onRescan,
                    size = XdButtonSize.SM,
                    kind = XdButtonKind.GHOST,
                    icon = XdIcons.refresh,
                    enabled = !scanning
                )
            }

            // The add button exists only in this empty state; once any folder is listed, this body
            // offers no add action.
            if (folders.isEmpty()) {
                XdEmpty(
                    stringResource(R.string.folders_none)
                ) {
                        XdButton(
                            stringResource(R.string.xd_fd_add),
                            onAdd,
                            size = XdButtonSize.SM,
                            icon = XdIcons.plus
                        )
                    }
            } else BoxWithConstraints {
                // Width decides the row layout: at 720dp or more of available width, wide is true
                // and is passed as the last argument to every FolderRow.
                val wide = maxWidth >= 720.dp
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .xdCardFrame(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Dividers go only between rows, never before the first, so a single folder
                    // shows no divider.
                    folders.forEachIndexed { i, path ->
                        if (i > 0) Divider()
                        // Each row gets its path, whether that exact string appears in
                        // unavailable, and counts[path], which is null when the map has no entry
                        // for that path.
                        FolderRow(
                            path, path in unavailable, counts[path],
                            {
                                // onChange(path) is not called here; it is handed to xdConfirm as
                                // its trailing action together with the change-folder texts.
                                xdConfirm(
                                    title = R.string.xd_fd_change_sub.toAndroidStringId(),
                                    message = R.string.xd_fd_change_sub_body.toAndroidStringId(),
                                    positive = R.string.xd_cm_choose_folder.toAndroidStringId(),
                                    negative = R.string.xd_cancel.toAndroidStringId()
                                ) { onChange(path) }
                            },
                            {
                                // Removal goes through the same confirmation path but is flagged
                                // destructive, and onRemove(path) is passed only as the confirm
                                // action.
                                xdConfirm(
                                    title = R.string.xd_fd_remove.toAndroidStringId(),
                                    message = R.string.xd_fd_remove_body.toAndroidStringId(),
                                    positive = R.string.xd_fd_remove.toAndroidStringId(),
                                    destructive = true,
                                    negative = R.string.xd_cancel.toAndroidStringId()
                                ) { onRemove(path) }
                            },
                            { onMakeInstallFolder(path) },
                            wide
                        )
                    }
                }
            }

            // Both private vals are smart-cast to non-null inside the card. For example, a listed
            // "/x/Games/" trims to "/x/Games" and hides the card when standardGames is "/x/Games".
            if (onCreateStandard != null &&
                standardGames != null &&
                folders.none {
                    it.trimEnd('/') == standardGames
                }
            ) XdCard(
                Modifier.fillMaxWidth(),
                stringResource(R.string.xd_fd_std), XdIcons.folder
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    XdMono(
                        standardGames, colors.fg, 13.sp,
                        Modifier
                            .fillMaxWidth()
                            .xdCardFrame(radius = XdRadius.sm, fillRaised = true)
                            .padding(horizontal = 12.dp, vertical = 10.dp)
                    )
                    Text(stringResource(R.string.xd_fd_std_body), color = colors.fg3, style = XdText.note)
                    XdButton(stringResource(R.string.xd_fd_create), onCreateStandard, icon = XdIcons.plus)
                }
            }

            // The note is drawn last on every render, whether the empty state or the folder list
            // was shown.
            XdNote(stringResource(R.string.folders_note))
        }
    }

}
