/*
 * Lets the user walk the directory tree beneath a set of storage roots and return the absolute
 * path of a chosen folder or file through callbacks. FolderBrowserScreen keeps the current
 * directory as state and derives everything else from it on each recomposition: the containing
 * root, the sorted child listings, the breadcrumb, and whether back should go up a level or
 * cancel. These values and the states are handed to FolderBrowserContent for display.
 * NewFolderSheet creates a child directory and hands it back, so the screen reloads and moves into
 * it. BrowserRow is the shared clickable list row.
 */
package fenlefen.compose.ui.library

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.BadgeTone
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdBadge
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdIcons
import fenlefen.compose.ui.design.XdSheet
import fenlefen.compose.ui.design.XdSingleScreen
import fenlefen.compose.ui.design.XdText
import fenlefen.compose.ui.design.XdTextInput
import fenlefen.compose.ui.design.focusRing

/**
 * In-app folder / file picker. Navigates from the storage roots and picks a directory
 * (`onFolderPick`) or a file (`onFilePick`). "New folder" opens a sheet.
 * `startDir` = starting directory.
 */
@Composable
fun FolderBrowserScreen(
    onFolderPick: ((String) -> Unit)? = null,
    onFilePick: ((String) -> Unit)? = null,
    onCancel: () -> Unit,
    startDir: java.io.File? = null,
    title: String? = null,
    note: String? = null,
) {
    val ctx = LocalContext.current
    val c = Xd.colors
    val roots = rememberStorageRoots()
    // Current location.
    val current = remember { mutableStateOf(startDir?.takeIf { it.isDirectory } ?: roots.first().dir) }
    var cur by current
    // Resolve the root that contains the current location (for the back affordance + the root header name)
    val curPath = cur.absolutePath
    // Picks the deepest root that holds the current path, so nested roots resolve to the innermost
    // one. For example, with roots /a and /a/b, the current path /a/b/c selects /a/b, and /ab is
    // not inside /a. If no root matches, it falls back to the first root.
    val root = StoragePaths.rootOf(curPath, roots) ?: roots.first()
    // Decides what back does: at the root it cancels the picker, and anywhere else it moves up one
    // level.
    val atRoot = curPath == root.dir.absolutePath
    val naming = remember { mutableStateOf(false) }
    var makingFolder by naming
    // Bumped after a folder is created, so the folder listing is rebuilt even when the path key
    // has not changed.
    var refresh by remember { mutableStateOf(0) }

    // Sub-directories first, then files, each alphabetical.
    val folders = remember(curPath, refresh) {
        // listFiles returns null for an unreadable path, and that case becomes an empty list.
        // Hidden entries are left out, and sorting ignores case.
        cur.listFiles()?.filter { it.isDirectory && !it.isHidden }
            ?.sortedBy { it.name.lowercase() } ?: emptyList()
    }
    val files = remember(curPath) {
        // Files are listed only when a file callback exists, so pure folder picking shows
        // directories alone.
        if (onFilePick == null) emptyList()
        else cur.listFiles()?.filter { it.isFile && !it.isHidden }
            ?.sortedBy { it.name.lowercase() } ?: emptyList()
    }
    // When parentFile is null, the fallback is the root directory itself.
    val goUp: () -> Unit = { if (atRoot) onCancel() else cur = cur.parentFile ?: root.dir }
    BackHandler(onBack = goUp)   // back goes up

    if (makingFolder) NewFolderSheet(
        file = cur,
        onDismiss = { makingFolder = false },
        onCreate = { made ->
            makingFolder = false
            refresh++          // reload this directory…
            cur = made         // …and drill into the new folder
        },
    )

    // Breadcrumb, as ROOT-RELATIVE segments (no abs paths). Root header first, then cur's segments.
    val crumbs = remember(curPath, root) {
        // Builds label/File pairs from the path relative to the root. For root /r and current
        // /r/a/b, rel is [a, b] and paths is [/r, /r/a, /r/a/b]. The result is the root label
        // paired with /r, then (a, /r/a) and (b, /r/a/b).
        val rel = curPath.removePrefix(root.dir.absolutePath).split('/').filter { it.isNotEmpty() }
        val paths = mutableListOf<java.io.File>(); var chain = root.dir
        paths.add(chain); rel.forEach { chain = java.io.File(chain, it); paths.add(chain) }
        listOf(root.label to root.dir) + paths.drop(1).map { it.name to it }
    }

    // File mode holds only when a file callback is given without a folder callback, and it selects
    // the title and note strings.
    val fileMode = onFilePick != null && onFolderPick == null

    // The listing scrolls itself, so the screen does not.
    XdSingleScreen(
        title = title ?: stringResource(if (fileMode) R.string.xd_br_title_file else R.string.fr_choose_folder),
        subtitle = note ?: stringResource(if (fileMode) R.string.xd_br_pick_note else R.string.xd_br_folder_note),
        onBack = onCancel,
        icon = XdIcons.folder,
        scroll = false,
    ) {
        // The two states let the content move to another directory and open the new-folder sheet.
        with(FolderBrowserContent(roots, c, atRoot, goUp, folders, onFilePick, files, ctx,
            onFolderPick, root, current, crumbs, fileMode, onCancel, naming)) { invoke() }
    }
}

/** Inline "new folder" sheet: create a child folder of [file], then return it so callers can drill
 *  in / use it. [file] is the directory the folder is created in. */
@Composable
private fun NewFolderSheet(file: java.io.File, onDismiss: () -> Unit, onCreate: (java.io.File) -> Unit) {
    val c = Xd.colors
    var name by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<Int?>(null) }
    // Blank input does nothing. Names containing a slash, and the names "." and "..", are rejected
    // before touching the filesystem.
    val create = {
        val n = name.trim()
        if (n.isNotEmpty()) {
            if (n.contains('/') || n == "." || n == "..") {
                error = R.string.xd_br_new_folder_bad_name
            } else {
                val made = java.io.File(file, n)
                // An existing directory with that name counts as success and is passed to onCreate
                // without calling mkdirs. Only a failed mkdirs shows the failure message.
                if (!made.isDirectory && !made.mkdirs()) error = R.string.xd_br_new_folder_failed
                else onCreate(made)
            }
        }
    }
    XdSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.xd_br_new_folder_title, file.name.ifEmpty { file.path }),
        footer = {
            XdButton(stringResource(R.string.common_cancel), onDismiss, kind = XdButtonKind.GHOST)
            XdButton(stringResource(R.string.xd_br_new_folder_create), create, kind = XdButtonKind.PRIMARY,
                icon = XdIcons.check, enabled = name.isNotBlank())
        },
    ) {
        // Editing the name clears any earlier error.
        XdTextInput(name, { name = it; error = null }, label = stringResource(R.string.xd_br_new_folder_name),
            width = 320.dp)
        // error holds a string resource id, or null when there is no message to show.
        error?.let { Text(stringResource(it), color = c.errText, style = XdText.note) }
    }
}

@Composable
internal fun BrowserRow(icon: ImageVector, label: String, hint: String? = null, divider: Boolean,
    badge: String? = null, onClick: () -> Unit) {
    val c = Xd.colors
    Column {
        // The minimum touch height grows from 48dp to 54dp when c.controller is set.
        Row(Modifier.fillMaxWidth()
            .heightIn(min = if (c.controller) 54.dp else 48.dp)
            .focusRing(RoundedCornerShape(10.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = c.fg3)
            // weight(1f) lets the label take the remaining width, pushing the badge and hint to
            // the end. Long labels are cut to one line with an ellipsis.
            Text(label, Modifier.weight(1f), color = c.fg, style = XdText.label,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (badge != null) XdBadge(badge, tone = BadgeTone.ACCENT)
            if (hint != null) Text(hint, color = c.fg3, style = XdText.small)
        }
        // The 50dp start inset equals 16dp padding plus the 20dp icon plus 14dp spacing, so the
        // divider lines up with the label text.
        if (divider) HorizontalDivider(thickness = 1.dp, color = c.line, modifier = Modifier.padding(start = 50.dp))
    }
}
