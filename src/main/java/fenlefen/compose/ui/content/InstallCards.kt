/*
 * Draws the content manager's install card and package-folder card as siblings in the caller's
 * column. All data arrives through the constructor and is only read here. User actions go back
 * through the onPick, onAddFolder and onRemoveFolder callbacks. The installing flag disables both
 * the choose and add-folder buttons. Free space and the Downloads package count appear only when
 * their values are non-null.
 */
package fenlefen.compose.ui.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdCard
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdListRow
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.library.displayPath

/**
 * Install-new-packages and package-folder cards of the content manager.
 * The folder card lists the Downloads row first, then each added
 * [folders] row with its remove action, followed by the add-folder button.
 */
private class InstallCards(
    private val found: List<FoundPackage>?,
    private val onPick: () -> Unit,
    private val installing: Boolean,
    private val freeSpace: Long?,
    private val byteSize: (Long) -> String,
    private val colors: XdColors,
    private val onAddFolder: () -> Unit,
    private val folders: List<ContentManagerViewModel.FolderCount>,
    private val onRemoveFolder: (String) -> Unit,
) {
    /**
     * Declared as a ColumnScope extension, so the two cards are emitted directly into the caller's
     * column rather than wrapped in a new layout.
     */
    @Composable
    fun ColumnScope.Cards() {
        XdCard(Modifier.fillMaxWidth(), stringResource(R.string.xd_cm_install_card), XdIcons.Plus) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives this text column all the width the choose button leaves, which
                // keeps the button at its natural size on the right.
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.xd_cm_install_note),
                        color = colors.fg3,
                        style = XdText.Note,
                    )
                    // The free-space line is omitted when freeSpace is null; otherwise byteSize
                    // turns the raw byte count into the shown text.
                    freeSpace?.let { free ->
                        Text(
                            stringResource(R.string.xd_cm_free_space, byteSize(free)),
                            color = colors.fg3,
                            style = XdText.Note,
                        )
                    }
                }
                // Choosing is disabled while installing is true, like the add-folder button below.
                XdButton(
                    stringResource(R.string.xd_cm_choose),
                    onPick,
                    icon = XdIcons.Plus,
                    enabled = !installing,
                )
            }
        }
        XdCard(
            Modifier.fillMaxWidth(),
            stringResource(R.string.xd_cm_folders_title),
            XdIcons.Folder,
        ) {
            Text(stringResource(R.string.xd_cm_folders_note), color = colors.fg3, style = XdText.Note)
            Column {
                // Packages outside any added folder count toward the
                // Downloads row; without a package list no count is shown.
                val libraryCount = found?.count { it.folder == null }
                // The Downloads row draws a divider only when folder rows follow it.
                XdListRow(
                    name = stringResource(R.string.xd_cm_downloads),
                    icon = XdIcons.Download,
                    sub = libraryCount?.let {
                        // The count is passed twice: once to select the plural form, and once as
                        // the format argument.
                        pluralStringResource(R.plurals.xd_cm_folder_packages, it, it)
                    },
                    divider = folders.isNotEmpty(),
                )
                // Each row is titled by the path's last segment, falling back to the full path
                // when that segment is empty; for example, File("/").name is empty, so "/" is
                // shown. Only the last row lacks a divider, and each row's remove button hands
                // row.path to onRemoveFolder.
                folders.forEachIndexed { index, row ->
                    XdListRow(
                        name = File(row.path).name.ifEmpty { row.path },
                        icon = XdIcons.Folder,
                        sub = "${displayPath(row.path)} · " + if (row.readable) {
                            pluralStringResource(R.plurals.xd_cm_folder_packages, row.packages, row.packages)
                        } else {
                            // Unreadable folders show a fixed note after the displayed path
                            // instead of a package count.
                            stringResource(R.string.xd_cm_folder_unreadable)
                        },
                        divider = index < folders.lastIndex,
                        trailing = {
                            XdButton(
                                stringResource(R.string.xd_cm_remove_folder),
                                { onRemoveFolder(row.path) },
                                kind = XdButtonKind.GHOST,
                                size = XdButtonSize.SM,
                            )
                        },
                    )
                }
            }
            XdButton(
                stringResource(R.string.xd_cm_folder_add),
                onAddFolder,
                size = XdButtonSize.SM,
                icon = XdIcons.Plus,
                enabled = !installing,
            )
        }
    }
}
