/*
 * Draws the folder browser body from state handed in at construction: optional storage-root chips,
 * a breadcrumb trail, a scrolling listing and a footer row. The only state it writes is `current`,
 * the folder on show, which root chips, crumbs and sub-folder rows all receive, and `naming`,
 * which the new-folder button sets. The callbacks choose the mode. A non-null `onFileChosen` adds
 * file rows, and a non-null `onFolderChosen` adds the new-folder and use-folder buttons.
 * `picksFile` swaps the game count for an empty filler.
 */
package fenlefen.compose.ui.library

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdColors
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.focusRing

/**
 * Body of the folder browser: storage-root chips, the breadcrumb trail, the folder listing and
 * the footer with the game count and actions.
 */
@Suppress("LongParameterList")
internal class FolderBrowserContent(
    private val roots: List<StorageRoot>,
    private val colors: XdColors,
    private val atRoot: Boolean,
    private val goUp: () -> Unit,
    private val subDirs: List<File>,
    private val onFileChosen: ((String) -> Unit)?,
    private val files: List<File>,
    private val context: Context,
    private val onFolderChosen: ((String) -> Unit)?,
    private val root: StorageRoot,
    private val current: MutableState<File>,
    private val crumbs: List<Pair<String, File>>,
    private val picksFile: Boolean,
    private val onCancel: () -> Unit,
    private val naming: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Chips appear only when there is more than one root, since a single root leaves
            // nothing to switch between.
            if (roots.size > 1) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The chips receive the shared `current` state along with the active `root`,
                    // so a chip can change which folder is shown.
                    rootChips(roots, root, current)
                }
            }
            // The trail scrolls sideways instead of wrapping, and each crumb is held to one line,
            // so a deep path keeps a fixed height.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A chevron goes before every crumb but the first, so three crumbs get two
                // separators.
                crumbs.forEachIndexed { index, (label, target) ->
                    if (index > 0) {
                        @Suppress("SpacingLiteral")
                        Icon(
                            XdIcons.chevR,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = colors.fg3
                        )
                    }
                    // The same shape feeds the focus ring and the clip, so the focus outline and
                    // the click ripple share the rounded corners.
                    val shape = RoundedCornerShape(8.dp)
                    // Tapping a crumb jumps `current` straight to that crumb's folder. Only the
                    // last crumb is drawn in `fg` and the others in `fg2`.
                    Text(
                        label,
                        Modifier
                            .focusRing(shape)
                            .clip(shape)
                            .clickable(role = Role.Button) { current.value = target }
                            .padding(
                                horizontal = 8.dp,
                                vertical = 6.dp
                            ),
                        color = if (index == crumbs.lastIndex) colors.fg else colors.fg2,
                        maxLines = 1,
                        style = XdText.labelSm
                    )
                }
            }

            // `weight(1f)` lets the listing take whatever height is left between the trail and the
            // footer.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.s1)
            ) {
                // The ".." row is left out at the root. Its fixed key cannot clash with the other
                // keys, which are absolute paths.
                if (!atRoot) item("..") { upItem(goUp) }
                // Rows are keyed by absolute path, so each row keeps its identity when the listing
                // changes.
                items(subDirs.size, key = { i -> subDirs[i].absolutePath }) {
                    subDirItem(subDirs, current, it)
                }
                // Archive rows appear only when a file is being picked.
                if (onFileChosen != null) {
                    items(files.size, key = { i -> files[i].absolutePath }) {
                        fileItem(files, context, onFileChosen, it)
                    }
                }
                // The empty-state row appears only when the folder has neither sub-folders nor
                // files.
                if (subDirs.isEmpty() && files.isEmpty()) {
                    item("empty") { emptyItem(onFolderChosen, colors) }
                }
            }

            // Footer: the game count for the current folder, then the actions.
            Row(
                Modifier.fillMaxWidth().padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // In file-picking mode the count is skipped.
                if (picksFile) {
                    // Filler that keeps the buttons at the end of the row.
                    Box(Modifier.weight(1f))
                } else {
                    // Null while the count is not known yet.
                    val count = folderGameCount(current.value)
                    Text(
                        when {
                            // The cases are tested in order: unknown, then zero, then partial,
                            // then exact.
                            count == null -> stringResource(R.string.xd_fd_counting)
                            count.games == 0 -> stringResource(R.string.xd_br_none_here)
                            else -> {
                                val n =
                                    if (count.partial) {
                                        // A partial count uses the "more" wording, so 40 counted
                                        // before stopping reads as at least 40, not exactly 40.
                                        stringResource(R.string.xd_fd_games_more, count.games)
                                    } else {
                                        // The first `count.games` picks the plural form and the
                                        // second fills its placeholder. For example, 3 gives the
                                        // plural form for three games, which is then wrapped by
                                        // `xd_br_here`.
                                        pluralStringResource(
                                            R.plurals.xd_cm_games,
                                            count.games,
                                            count.games
                                        )
                                    }
                                stringResource(R.string.xd_br_here, n)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        color = colors.fg3,
                        style = XdText.note
                    )
                }
                // The new-folder button is offered only when picking a folder. It is disabled when
                // `current` cannot be written to, and it only sets `naming` to true.
                if (onFolderChosen != null) {
                    XdButton(
                        label = stringResource(R.string.xd_br_new_folder),
                        onClick = { naming.value = true },
                        kind = XdButtonKind.GHOST,
                        icon = XdIcons.plus,
                        enabled = current.value.canWrite()
                    )
                }
                // Cancel is shown in every mode.
                XdButton(stringResource(R.string.common_cancel), onClick = onCancel, kind = XdButtonKind.GHOST)
                if (onFolderChosen != null) {
                    // The path is read from `current` when the button is clicked, so it is always
                    // the folder on show at that moment.
                    XdButton(
                        label = stringResource(R.string.browse_use_folder),
                        onClick = { onFolderChosen(current.value.absolutePath) },
                        kind = XdButtonKind.PRIMARY,
                        icon = XdIcons.check
                    )
                }
            }
        }
    }
}

// The rows of the body, one helper per kind of row.

@Composable
private fun rootChips(roots: List<StorageRoot>, root: StorageRoot, current: MutableState<File>) =
    RootChipItem(roots, root, current)()

@Composable
private fun upItem(goUp: () -> Unit) = GoUpItem(goUp)()

@Composable
private fun subDirItem(subDirs: List<File>, current: MutableState<File>, index: Int) =
    FolderItemRow(subDirs, current)(index)

@Composable
private fun LazyItemScope.fileItem(files: List<File>, context: Context, onFileChosen: (String) -> Unit, index: Int) =
    FolderBrowserItem(files, context, onFileChosen)(this, index)

@Composable
private fun emptyItem(onFolderChosen: ((String) -> Unit)?, colors: XdColors) = NoItemsRow(onFolderChosen, colors)()
