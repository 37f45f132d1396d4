/*
 * The body of the game folders screen, built from the current parts: a summary row with the rescan
 * button, then either the empty state with an add button or the folder card
 * (BoxWithConstraintsContent), then the card that creates the standard games folder
 * (StandardGamesContent) while that folder is not managed yet, and a closing note.
 * GameFoldersScreenLambda2 is an older body of the same screen and is not built.
 */
package fenlefen.compose.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fenlefen.compose.R
import fenlefen.compose.data.Game
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdEmpty
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdNote
import fenlefen.compose.ui.design.XdText

/** Body of the game folders screen: summary with rescan, folder list, standard folder card and note. */
@Composable
@Suppress("LongParameterList")
internal fun GameFoldersContent(
    folders: List<String>,
    onCreateStandard: (() -> Unit)?,
    gamesPath: String?,
    games: List<Game>,
    colors: XdColors,
    scanning: Boolean,
    onRescan: () -> Unit,
    onAdd: () -> Unit,
    unavailable: List<String>,
    counts: Map<String, Int>,
    onPickPath: ((String) -> Unit)?,
    onRemove: (String) -> Unit,
    onMakeInstallFolder: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                stringResource(
                    R.string.xd_fd_summary, gamesText(games.size),
                    pluralStringResource(R.plurals.xd_fd_folders, folders.size, folders.size),
                ).replaceFirstChar { it.uppercase() },
                color = colors.fg3, style = XdText.note, modifier = Modifier.weight(1f),
            )
            // While a scan runs the button says so and cannot start a second one.
            XdButton(
                stringResource(if (scanning) R.string.xd_fd_scanning else R.string.xd_cm_look_again),
                onRescan,
                size = XdButtonSize.SM,
                kind = XdButtonKind.GHOST,
                icon = XdIcons.refresh,
                enabled = !scanning,
            )
        }

        if (folders.isEmpty()) {
            XdEmpty(stringResource(R.string.folders_none)) {
                XdButton(stringResource(R.string.folders_add), onAdd, size = XdButtonSize.SM, icon = XdIcons.plus)
            }
        } else {
            BoxWithConstraints {
                with(BoxWithConstraintsContent(folders, unavailable, counts, onPickPath, onRemove, onMakeInstallFolder, colors)) {
                    invoke()
                }
            }
        }

        // The card is offered until the standard games folder is one of the managed folders.
        if (onCreateStandard != null && gamesPath != null && folders.none { it.trimEnd('/') == gamesPath }) {
            XdCard(Modifier.fillMaxWidth(), stringResource(R.string.xd_fd_std), XdIcons.folder) {
                with(StandardGamesContent(gamesPath, colors, onCreateStandard)) { invoke() }
            }
        }

        XdNote(stringResource(R.string.folders_note))
    }
}
